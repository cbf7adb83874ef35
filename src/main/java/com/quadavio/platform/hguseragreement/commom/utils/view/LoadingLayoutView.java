/*
 * Builds the loading indicator's content: a black, 60%-opaque square centred in this layout,
 * holding a looping GIF at 62.5% of the square's side. The side comes from Util with the factor
 * 0.095, read from the height measure in portrait and the width measure otherwise.
 */
package com.quadavio.platform.hguseragreement.commom.utils.view;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.quadavio.platform.hguseragreement.commom.utils.Res;
import com.quadavio.platform.hguseragreement.commom.utils.Util;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingLayoutView extends RelativeLayout{
    public LoadingLayoutView(Context context) {
        super(context);
        _init(context);
    }

    private void _init(Context context){
        RelativeLayout s_RootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootViewLp;
        // The measure the square is sized from depends on orientation, so its side changes when
        // the device rotates.
        if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            rootViewLp = new RelativeLayout.LayoutParams(Util.getHeight(context,0.095), Util.getHeight(context,0.095));
        }else {
            rootViewLp = new RelativeLayout.LayoutParams(Util.getWidth(context,0.095), Util.getWidth(context,0.095));
        }
        s_RootView.setLayoutParams(rootViewLp);
        rootViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The argument is 4% of the square's side; a 100-pixel side passes (int) (100 * 0.04) = 4.
        s_RootView.setBackground(Util.getButtonImg((int) (s_RootView.getLayoutParams().width*0.04),"#000000"));
        // mutate() confines the alpha change to this drawable instance; 153 of 255 is 60% opacity.
        s_RootView.getBackground().mutate().setAlpha(153);

        // If the GIF fails to load, the exception is printed and the square is added empty, so the
        // dialog still shows something.
        try{
            GifDrawable gifDrawable = new GifDrawable(context.getResources(), Res.draw.LOADING_GIF);
            GifImageView gifImageView = new GifImageView(context);
            // With a 100-pixel square, the GIF side is (int) 62.5 = 62 pixels.
            RelativeLayout.LayoutParams gifImageViewLp = new RelativeLayout.LayoutParams((int)(s_RootView.getLayoutParams().width*0.625), (int)(s_RootView.getLayoutParams().width*0.625));
            gifImageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            gifImageView.setImageDrawable(gifDrawable);
            gifImageView.setLayoutParams(gifImageViewLp);
            s_RootView.addView(gifImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(s_RootView);
    }
}
