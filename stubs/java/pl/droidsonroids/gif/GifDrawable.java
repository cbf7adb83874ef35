/*
 * Stand-in of the GIF drawable of pl.droidsonroids.gif (android-gif-drawable), whose served AAR
 * needs its Android native library. It decodes the resource with the platform's BitmapFactory and
 * shows its first frame, without animation.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    /** Throws NotFoundException for a missing resource and IOException for one it can't decode. */
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("not an image: " + res.getResourceName(id));
        }
    }
}
