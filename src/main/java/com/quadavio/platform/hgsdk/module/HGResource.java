package com.quadavio.platform.hgsdk.module;

import android.content.Context;

import com.quadavio.platform.hguseragreement.commom.utils.Res;

/**
 * Resources looked up by name in the game's package, and sizes from the SDK's design scale.
 */
public class HGResource {

    // The pages are drawn for a screen whose longer side is 2400 units.
    private static final float DESIGN_SIZE = 2400f;

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getId(context, name, "color"), null);
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    /**
     * Design units in pixels: the size scales with the screen's longer side.
     */
    public static int getDisplaySize(Context context, int size) {
        float max = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        return (int) (size * max / DESIGN_SIZE);
    }

    /** The user-agreement SDK's resources are looked up by name once it has a context. */
    public static Context withAgreementResources(Context context) {
        Res.initIfNot(context);
        return context;
    }
}
