/*
 * Full-screen, non-cancellable dialog base for other dialogs to extend. onAttach reads the screen
 * size, and onCreateView registers an exit broadcast receiver and makes the dialog window
 * transparent, title-less and immersive. onStart stretches the window over the whole screen, and
 * onDestroyView unregisters the receiver. close() and the receiver share one action string built
 * from the package name, so close() on one instance dismisses any instance whose receiver is
 * registered. Clicks are debounced before reaching onNoDoubleClick, and hide/show toggle the
 * window's visibility without dismissing it, while isShow records the state.
 */
package com.quadavio.platform.hguseragreement.commom.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class BaseFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * A click that comes less than this many milliseconds after the previous one is dropped by
     * onClick.
     */
    private final long MIN_CLICK_DELAY_TIME = 500;
    private long mLastClickTime = 0;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only fires while this
     * fragment has a view; it compares the action with the one close() sends.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ExitFragment_"+ context.getPackageName())) {
                // The state-loss variant lets the dismiss go through even after the activity has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * 发送广播通知关闭对话框
     **/
    public void close() {
        Intent intent = new Intent();
        // With no activity attached, nothing is sent and close() does nothing.
        Activity act = getActivity();
        if (act != null) {
            intent.setAction("ExitFragment_" + act.getPackageName());
            // Any receiver registered for this action gets the broadcast, including those of other
            // instances of this class, so all of those open dialogs close together.
            act.sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The timestamp is updated even for dropped clicks, so a burst keeps suppressing. Taps at
        // 1000, 1300 and 1700 ms deliver only the first, because each gap (300, 400) is under 500.
        // The first click passes because mLastClickTime starts at 0.
        if ((currentTime - mLastClickTime) > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        mLastClickTime = currentTime;
    }

    /**
     * Hook for subclasses; it is empty here, so clicks do nothing unless it is overridden.
     */
    public void onNoDoubleClick(View v) { }


    /**
     * 当前屏幕的DisplayMetrics，用于dp、sp与px的换算
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * 屏幕的高宽
     */
    public int mScreenWidth, mScreenHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The default display's metrics are written into this object, which dip2Pixel and sp2Pixel
        // read, so those helpers need onAttach to have run first.
        mDisplayMetrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // 解决SoftInput对在全屏EditText遮挡问题
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mScreenHeight = mDisplayMetrics.heightPixels;
        mScreenWidth = mDisplayMetrics.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final IntentFilter intentFilter = new IntentFilter();
        if(getActivity() != null) {
            intentFilter.addAction("ExitFragment_"+getActivity().getPackageName());
        }
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        //取得当前页面对话框对象
        final Dialog dialog = getDialog();
        // requestWindowFeature must run before the dialog's content is set, which is why the
        // window is configured here and not in onStart; getDialog() is null when the fragment is
        // not shown as a dialog, and then only the receiver is set up.
        if (dialog != null) {
            //把对话框背景设置为透明
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            /* 对话框不能用KEYCODE_BACK键关掉*/
            dialog.setOnKeyListener(this);
            //把页面设置为没有标题栏
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            /* 对话框不能用外部点击关掉*/
            dialog.setCanceledOnTouchOutside(false);
            /* 触发返回backKey不可以关掉对话框 */
            dialog.setCancelable(false);
            //页面关闭时，默认不销毁实例
            setRetainInstance(true);

            //沉浸式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            //设置全屏
            int uiOptions;
            // Before KitKat only the plain fullscreen flag is used; from KitKat on, the layout
            // flags let content sit behind the hidden status and navigation bars, and IMMERSIVE
            // keeps them hidden until the user swipes from an edge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        // A subclass supplies its content by overriding this; if it skips super, the receiver is
        // never registered, and the unregister in onDestroyView then throws
        // IllegalArgumentException.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        //取得当前页面对话框对象
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Zero decor padding plus MATCH_PARENT width and height make the content fill the
            // whole window; this runs on every start, once the dialog window exists.
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            //固定位于居中
            params.gravity = Gravity.CENTER;
            //设置dialog的宽高为全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);

            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            // 适配刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Short-edges mode lets the full-screen window extend into display cutout areas on
                // the short edges of the screen.
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view: a retained fragment registers again in its next onCreateView.
        if(getActivity() != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        try {
            // Clears the platform Fragment's private child fragment manager field by reflection;
            // if no field has that name, the RuntimeException thrown here breaks view teardown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive flags are applied again here because onCreateView runs once per view, while
        // resume recurs each time the fragment comes back to the foreground.
        Dialog dialog = getDialog();
        if (dialog != null){
            //设置全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            int uiOptions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * * 对话框不能用KEYCODE_BACK键关掉
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true for both the down and the up event of the back key, which consumes them, so
        // back never reaches the dialog; any other key returns false and is handled normally.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /***
     * 根据设备density，将dip或dp值转换为px值
     *
     * @param dipValue 求转换的值
     */
    public int dip2Pixel(float dipValue) {
        // Math.round rounds half up, so 16 dp at density 2.75 is 44.0, giving 44 px.
        return Math.round(dipValue * (mDisplayMetrics.density));
    }

    public int sp2Pixel(float spValue) {
        // Adding 0.5 before the int cast rounds a positive value to nearest: 15 sp at
        // scaledDensity 2.75 is 41.25 + 0.5 = 41.75, giving 41 px.
        return (int) (spValue * mDisplayMetrics.scaledDensity + 0.5f);
    }


    /**
     * 隐藏dialog
     * <P>在调用这个接口时，要注意线程问题/P>
     */
    public void hide() {
        // Only the decor view becomes invisible, while the dialog stays added and keeps its
        // window; with no dialog nothing changes, not even isShow.
        if (getDialog() != null) {
            isShow = false;
            getDialog().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示dialog
     * <P>在调用这个接口时，要注意线程问题/P>
     */
    public void show() {
        // This no-argument overload only changes visibility and does not add the fragment the way
        // DialogFragment's show methods do.
        if (getDialog() != null) {
            isShow = true;
            getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当前是否显示
     */
    public boolean isShow = true;

    /**
     * 隐藏状态
     */
    public boolean isHide() {
        // Reflects only the last hide() or show() call; a new instance reports not hidden.
        return !isShow;
    }
}
