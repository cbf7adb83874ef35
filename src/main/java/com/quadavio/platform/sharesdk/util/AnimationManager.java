package com.quadavio.platform.sharesdk.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The panel's animations. Each call gives a new animation, so several views can run one at once.
 */
public class AnimationManager {

    private static AnimationManager instance = null;

    public static AnimationManager getInstance() {
        if (null == instance) {
            instance = new AnimationManager();
        }

        return instance;
    }

    /**
     * Fades in from transparent over duration milliseconds.
     */
    public Animation getAlphaAnimation(long duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Slides up from one own height below into place over duration milliseconds.
     */
    public Animation getTranslateAnimation(long duration) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        return animation;
    }
}
