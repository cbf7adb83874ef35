/*
 * Static helpers: they build rounded, stroked or filled background drawables, scale sizes to the
 * screen, parse and build JSON payloads, and throttle rapid clicks. The drawable builders parse
 * color strings with Color.parseColor, so a malformed color throws. getResponseFromJson signals
 * failure by returning null, and isClickAllowed is the only method that keeps state between calls.
 */
package com.quadavio.platform.hguseragreement.commom.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:工具类
 */
public class Util {

    /**
     * Minimum gap in milliseconds. A click must come strictly more than this after the previous
     * one to be allowed, so a gap of exactly 500 is refused.
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;

    /**
     * Shared by every caller of isClickAllowed, so clicks on different buttons count against the same
     * window.
     */
    private static long mLastClickTime = 0;

    private static String STATUS = "status";
    private static String MSG = "msg";
    private static String DATA = "data";


    /**
     * Filled rounded rectangle with no stroke; round is the corner radius in pixels.
     */
    public static GradientDrawable getButtonImg(int round, String bgColor) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setColor(android.graphics.Color.parseColor(bgColor));
        myGrad.setCornerRadius(round);
        return myGrad;
    }

    /**
     * 获取编辑框背影
     *
     * @param round 圆角度数
     * @return shape
     */
    public static GradientDrawable getEditShape(int round) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        // Stroke width scales with the radius and truncates: round 40 gives a 2 px border, and any
        // round below 20 gives width 0.
        myGrad.setStroke(round / 20, android.graphics.Color.parseColor("#EEEEEE"));
        myGrad.setColor(android.graphics.Color.parseColor("#FFFFFF"));
        myGrad.setCornerRadius(round);
        return myGrad;
    }

    /**
     * 获取编辑框背影
     *
     * @param round      圆角度数
     * @param stroke     框条粗细度
     * @param bgColorStr 背影颜色
     * @return shape
     */
    public static GradientDrawable getEditShape(int round, int stroke, String bgColorStr) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        // The border is always #EEEEEE; only the fill color comes from the caller.
        myGrad.setStroke(stroke, android.graphics.Color.parseColor("#EEEEEE"));
        myGrad.setColor(android.graphics.Color.parseColor(bgColorStr));
        myGrad.setCornerRadius(round);
        return myGrad;
    }

    /**
     * 获取编辑框背影
     *
     * @param round  圆角度数
     * @param stroke 框条粗细度
     * @return shape
     */
    public static GradientDrawable getEditShape(int round, int stroke) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setStroke(stroke, android.graphics.Color.parseColor("#EEEEEE"));
        myGrad.setColor(android.graphics.Color.parseColor("#FFFFFF"));
        myGrad.setCornerRadius(round);
        return myGrad;
    }

    /**
     * 获取编辑框背影
     *
     * @param round          圆角度数
     * @param strokeColorStr 边框颜色
     * @return shape
     */
    public static GradientDrawable getEditShape(int round, String strokeColorStr) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        // Uses the same radius-based stroke width as the one-argument overload, but with a
        // caller-chosen border color and a white fill.
        myGrad.setStroke(round / 20, android.graphics.Color.parseColor(strokeColorStr));
        myGrad.setColor(android.graphics.Color.parseColor("#FFFFFF"));
        myGrad.setCornerRadius(round);
        return myGrad;
    }

    /**
     * 获取指定像素的高
     *
     * @param context 上下文
     * @param ratio   比例
     * @return 屏幕高度乘以比例后的像素值
     */
    public static int getHeight(Context context, double ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncates toward zero: ratio 0.5 on a 1920-pixel-high display gives 960, and 0.333 gives
        // 639.
        return (int) (dm.heightPixels * ratio);
    }

    public static ResponseData getResponseFromJson(String jsonStr) {
        JSONObject jsonObject = null;
        ResponseData mResponse = new ResponseData();
        try {
            jsonObject = new JSONObject(jsonStr);
            // getInt and getString throw JSONException when status or msg is absent, which lands
            // in the catch and makes the whole result null.
            int status = jsonObject.getInt(STATUS);
            String msg = jsonObject.getString(MSG);
            mResponse.status = status;
            mResponse.msg = msg;
            // data is optional; when it is missing the field stays null while status and msg are
            // still returned.
            if (jsonObject.has(DATA))
                mResponse.data = jsonObject.getString(DATA);
        } catch (JSONException e) {
            e.printStackTrace();
            mResponse = null;
        }
        return mResponse;
    }

    public static String getResult(int code, int errCode) {
        String result = "";
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            // Code 0 yields {"code":0}; any other code adds the error, so code 1 with errCode 7
            // yields {"code":1,"msg":{"errorCode":7}}.
            if (code != 0) {
                JSONObject errorObject = new JSONObject();
                errorObject.put("errorCode", errCode);
                object.put("msg", errorObject);
            }
            result = object.toString();
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * 获取上部圆角形状
     *
     * @param round          圆角度数
     * @param strokeColorStr 填充颜色
     * @return shape
     */
    public static ShapeDrawable getRoundShape(int round, String strokeColorStr) {
        // 指定哪些属性变成圆角了
        float[] outerR = new float[]{round, round, round, round, 0, 0, 0, 0};
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners are rounded.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        shapeDrawable.getPaint().setColor(android.graphics.Color.parseColor(strokeColorStr));
        Rect rect = new Rect();
        rect.top = 0;
        rect.left = 0;
        rect.bottom = 50;
        rect.right = 50;
        // Fixed 50 by 50 pixel bounds; the drawable draws at that size until something sets new
        // bounds.
        shapeDrawable.setBounds(rect);
        return shapeDrawable;
    }

    /**
     * 获取指定像素的宽
     *
     * @param context 上下文
     * @param ratio   比例
     * @return 屏幕宽度乘以比例后的像素值
     */
    public static int getWidth(Context context, double ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels * ratio);
    }


    public static synchronized boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        boolean isAllowClick;
        // With clicks at 1000, 1300 and 1700 ms and no earlier click in the last 500 ms, only the
        // first is allowed. The third is refused because 1700 - 1300 is only 400.
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            isAllowClick = true;
        } else {
            isAllowClick = false;
        }
        // Updated even for refused clicks, so tapping more often than every 500 ms keeps every tap
        // after the first blocked.
        mLastClickTime = currentTime;
        return isAllowClick;
    }

    /**
     * 将sp值转换为px值
     * 按850的屏幕最长边缩放
     *
     * @param context 上下文
     * @param spValue sp值
     * @return px值
     */
    public static int sp2Pixel(Context context, float spValue) {
        final float designSize = 850f;
        float max = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);

        // Scales against an 850-unit design on the longer screen side: 16 on a 1920x1080 display
        // gives 16 / 850 * 1920 = 36.1, truncated to 36.
        return (int) (spValue / designSize * max);
    }

    /**
     * Parsed response fields; only code in this package can set them, and callers elsewhere read
     * them through the getters.
     */
    public static class ResponseData {
        int status;
        String msg;
        String data;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public String getData() {
            return data;
        }
    }
}
