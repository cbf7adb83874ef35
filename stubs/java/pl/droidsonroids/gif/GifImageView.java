/*
 * Stand-in of the GIF view of pl.droidsonroids.gif (android-gif-drawable), whose served AAR needs
 * its Android native library. A plain ImageView showing the drawable it is given.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
