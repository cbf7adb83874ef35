/*
 * Creates new AnimationSet objects for common view effects from an eagerly built, stateless
 * singleton. Every call allocates a new set, so a caller can start or adjust one without affecting
 * another view's animation. Scale animations pivot on the view's centre (0.5 relative to self).
 * Durations set on a set override those of its children.
 */
package com.quadavio.platform.hgsdk.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationManager {

    /**
     * Built at class load. The class holds no state, so this one instance can serve every caller.
     */
    private static AnimationManager s_Instance = new AnimationManager();

    public static synchronized AnimationManager getInstance() {
        return s_Instance;
    }

    /**
     * Scales from 1.0 to 1.2 while fading from 0.2 to 0 over 280 ms. With fillAfter false, the
     * view returns to its normal look when the animation ends.
     */
    public AnimationSet getButtonClickAnimation(){
        AnimationSet animationSet = new AnimationSet(true);

        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnimation = new AlphaAnimation(0.2f, 0.0f);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(280);
        animationSet.setFillAfter(false);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animationSet;
    }

    /**
     * Fades from 0.6 to 1.0 and grows from 0.9 to 1.0 over 280 ms. fillAfter keeps the full-size,
     * opaque end state.
     */
    public AnimationSet getLoadInAnimation(){

        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        Animation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(280);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Reverse of the load-in effect (alpha 1.0 to 0.6, scale 1.0 to 0.9), but it runs 3000 ms
     * instead of 280 ms.
     */
    public AnimationSet getOutAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(3000);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Caller chooses the duration in milliseconds. The fade starts at 0.6 alpha, not 0, so the
     * view never appears from fully hidden.
     */
    public AnimationSet getViewEnterAnimation(long duration){

        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Fades to fully transparent and holds there through fillAfter. The view's visibility property
     * is not changed, so it still occupies layout and can take touches.
     */
    public AnimationSet getViewOutAnimation(long duration) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * ScaleAnimation takes fromX, toX, fromY, toY. Here X stays at 1.0 and only Y shrinks from 1.2
     * to 1.0 over 240 ms.
     */
    public AnimationSet getViewScaleAnimation(){
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(240);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Vertical-only scale again, but Y grows from 0.8 to 1.0.
     */
    public AnimationSet getViewScaleEXAnimation(){
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(240);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }

}
