/*
 * Turns screen ratios into pixel sizes through the agreement SDK's Util, and builds rounded
 * GradientDrawable shapes from a corner radius, a fill color and an optional stroke.
 */
package com.quadavio.platform.hgsdk.module;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.quadavio.platform.hguseragreement.commom.utils.Util;

/**
 * Sizes from the screen and the shapes the login pages draw.
 */
public class ViewHelper {

    public static int getWidth(Context context, float ratio) {
        return Util.getWidth(context, ratio);
    }

    public static int getHeight(Context context, float ratio) {
        return Util.getHeight(context, ratio);
    }

    public static int getAccentTextColor(Context context) {
        return HGResource.getColor(context, "color_text_accent");
    }

    /**
     * round is the corner radius in pixels, and color is a resolved color value, not a resource
     * id.
     */
    public static GradientDrawable getRoundDrawable(int round, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(round);
        return drawable;
    }

    /**
     * Adds a border stroke pixels wide to the rounded fill.
     */
    public static GradientDrawable getEditShape(int stroke, int round, int strokeColor, int color) {
        GradientDrawable drawable = getRoundDrawable(round, color);
        drawable.setStroke(stroke, strokeColor);
        return drawable;
    }

    /**
     * The input rows: white with a grey border, corners of a tenth of the view's height.
     */
    public static GradientDrawable whiteShapeGrayStrokeDrawable(Context context, View view) {
        // Needs layout params that are already set, with a fixed height; WRAP_CONTENT (-2) or
        // MATCH_PARENT (-1) divided by 10 gives a radius of 0. A height of 120 px gives a radius
        // of 12, with a 2 px stroke.
        return getEditShape(2, view.getLayoutParams().height / 10,
                HGResource.getColor(context, "color_EEEEEE"), HGResource.getColor(context, "color_FFFFFF"));
    }
}
