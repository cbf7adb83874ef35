/*
 * Builds a full-screen share overlay. A transparent vertical layout holds a mask and a bottom
 * strip. Tapping the mask closes the share fragment. The strip has a dark gradient, a centered,
 * horizontally scrolling row of platform icons, and a download icon at its right edge. Which icons
 * appear comes from platformNames. Every size derives from defaultWidth, which the constructor
 * computes before init builds the views. Taps go to the shared BaseFragment: the mask calls close,
 * and each icon calls clickShare with its share id and either its current position in the row or
 * -1.
 */
package com.quadavio.platform.sharesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.sharesdk.fragment.BaseFragment;
import com.quadavio.platform.sharesdk.util.AnimationManager;

import java.util.ArrayList;

public class HGSDKShareView extends LinearLayout {
    /**
     * Read only while init builds the row, so changing the list afterwards doesn't change the
     * icons shown.
     */
    private final ArrayList<String> platformNames;
    /**
     * Reference length in pixels for every size in the overlay. It is the long screen side, cut so
     * that it is at most about 1.77 times the short side.
     */
    private int defaultWidth;
    /**
     * Receives every tap: close from the mask and clickShare from the icons.
     */
    private final BaseFragment baseFragment;

    public HGSDKShareView(Context context, ArrayList<String> platformNames, BaseFragment baseFragment) {
        super(context);
        this.platformNames = platformNames;
        this.baseFragment = baseFragment;
        // Taking the larger and smaller display sides makes every size the same in portrait and
        // landscape.
        defaultWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        int defaultHeight = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        // limit the usable width to an aspect ratio of 1.77
        if (defaultWidth * 1.0 / defaultHeight > 1.77) {
            // Subtracting (ratio - 1.77) * height leaves about 1.77 * height. On a 2400 x 1080
            // screen the ratio is 2.222, the cut is int(488.4) = 488, and defaultWidth becomes
            // 1912. A 1920 x 1080 screen is cut by 8, also to 1912. A 4:3 screen is left as is.
            defaultWidth = defaultWidth - (int) ((defaultWidth * 1.0 / defaultHeight - 1.77) * defaultHeight);
        }
        // This must run after defaultWidth is final, because init reads it for every size.
        init(context);
    }

    private void init(Context context) {
        // share dialog
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        // Children stack top to bottom and are pushed toward the bottom edge, where the share
        // strip is added after the mask.
        setGravity(Gravity.BOTTOM);

        // mask
        RelativeLayout mask = new RelativeLayout(context);
        RelativeLayout.LayoutParams maskLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        // Tapping anywhere on the mask closes the share fragment without sharing.
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseFragment.close();
            }
        });
        mask.setLayoutParams(maskLayoutParams);
        addView(mask);

        // down share region
        RelativeLayout downRegion = new RelativeLayout(context);
        // Attaches the 480 ms alpha animation from AnimationManager to the whole strip. The icon
        // row and the download item get their own translate animations further down.
        downRegion.setAnimation(AnimationManager.getInstance().getAlphaAnimation(480L));
        // The strip is 10% of defaultWidth tall, e.g. 191 px when defaultWidth is 1912.
        LinearLayout.LayoutParams downRegionLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (defaultWidth * 0.1)
        );
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        // 255 * 0.8 casts to 204, so even the darkest part of the gradient stays slightly
        // see-through.
        gradientDrawable.setAlpha((int) (255 * 0.8));
        // With BOTTOM_TOP the first color sits at the bottom, so the strip is black at the screen
        // edge and fades to transparent upward.
        int[] linearColors = {0xFF000000, 0x00000000};
        gradientDrawable.setColors(linearColors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        downRegion.setBackground(gradientDrawable);
        downRegion.setGravity(Gravity.END);
        downRegion.setLayoutParams(downRegionLayoutParams);
        // icon area of the down share region
        RelativeLayout iconArea = new RelativeLayout(context);
        // The icon area is 80% of defaultWidth wide and centered, e.g. 1529 px of 1912.
        RelativeLayout.LayoutParams iconAreaLayoutParams = new RelativeLayout.LayoutParams(
                (int) (defaultWidth * 0.8), LayoutParams.MATCH_PARENT
        );
        iconAreaLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconArea.setLayoutParams(iconAreaLayoutParams);
        // Horizontal Scroll
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        // Faded edges show that more icons lie off screen when the row scrolls; the scroll bar
        // itself is hidden below.
        horizontalScrollView.setHorizontalFadingEdgeEnabled(true);
        RelativeLayout.LayoutParams horizontalScrollViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
        );
        horizontalScrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        horizontalScrollView.setLayoutParams(horizontalScrollViewLayoutParams);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // share icons linear layout
        LinearLayout shareLinearLayout = new LinearLayout(context);
        // The icon row has a fixed width of 70% of defaultWidth, with full height. The scroll
        // view wraps it and scrolls only when the icons overflow that width.
        shareLinearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (defaultWidth * 0.7), LayoutParams.MATCH_PARENT));
        shareLinearLayout.setOrientation(HORIZONTAL);
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        // The transparent divider gives a 3% gap, e.g. 57 px at 1912. SHOW_DIVIDER_MIDDLE places
        // it only between icons, not before the first or after the last.
        dividerDrawable.setSize((int) (defaultWidth * 0.03), LayoutParams.MATCH_PARENT);
        shareLinearLayout.setDividerDrawable(dividerDrawable);
        shareLinearLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
        shareLinearLayout.setGravity(Gravity.CENTER);
        // share icons each layout params
        LayoutParams shareImgLayoutParams = new LinearLayout.LayoutParams(
                (int) (defaultWidth * 0.06), (int) (defaultWidth * 0.06)
        );
        // This one params object, 6% of defaultWidth square (114 px at 1912), is shared by every
        // icon in the row, so changing it changes them all.
        shareImgLayoutParams.gravity = Gravity.CENTER;
        // Icon order follows platformNames. Unknown names add nothing, and a repeated name adds its
        // icons again. weChat and qq each add two icons. Share ids run from 1 to 9, and 0 is the
        // download icon.
        for (String platform : this.platformNames) {
            // Matching is exact and case-sensitive. A null entry in the list throws
            // NullPointerException here.
            switch (platform) {
                case "weChat":
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_wechat_friend",
                                    1,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_wechat_zone",
                                    2,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    break;
                case "qq":
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_qq_friend",
                                    3,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_qq_zone",
                                    4,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    break;
                case "weibo":
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_weibo",
                                    5,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    break;
                case "douyin":
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_douying",
                                    6,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    break;
                case "taptap":
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_taptap",
                                    7,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    break;
                case "bilibili":
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_bilibili",
                                    8,
                                    shareImgLayoutParams,
                                    shareLinearLayout
                            )
                    );
                    break;
                case "skLand":
                    // skLand uses the overload without the row, so its tap reports -1 as position
                    // instead of its index. Control then falls through to default, which only
                    // breaks.
                    shareLinearLayout.addView(
                            getShareIcon(
                                    context,
                                    "hg_platform_shar_skland",
                                    9,
                                    shareImgLayoutParams
                            )
                    );
                default:
                    break;
            }
        }
        // The row is the scroll view's only child; the scroll view is in turn centered in the icon
        // area.
        horizontalScrollView.addView(shareLinearLayout);
        // bg img
        ImageView backImg = new ImageView(context);
        RelativeLayout.LayoutParams backImgLayoutParams = new RelativeLayout.LayoutParams(
                (int) (defaultWidth * 0.1), LayoutParams.MATCH_PARENT
        );
        backImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backImg.setLayoutParams(backImgLayoutParams);
        backImg.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.BLACK, Color.TRANSPARENT}));
        backImg.setAlpha(0.3f);
        iconArea.addView(horizontalScrollView);
        downRegion.addView(iconArea);
        // Download Item
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutLayoutParams = new RelativeLayout.LayoutParams(
                (int) (defaultWidth * 0.1), LayoutParams.MATCH_PARENT
        );
        // The download item is a column 10% of defaultWidth wide, pinned to the strip's right
        // edge, with its icon centered inside.
        relativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.setLayoutParams(relativeLayoutLayoutParams);

        RelativeLayout.LayoutParams downloadIconLayoutParams = new RelativeLayout.LayoutParams(
                (int) (defaultWidth * 0.06), (int) (defaultWidth * 0.06)
        );
        downloadIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Share id 0 goes through the four-argument overload, so a download tap reports -1 as
        // position.
        relativeLayout.addView(
                getShareIcon(
                        context,
                        "hg_platform_shar_download",
                        0,
                        downloadIconLayoutParams
                )
        );
        downRegion.addView(relativeLayout);
        // Both translate animations start now, 480 ms each, the same length as the strip's alpha
        // animation.
        shareLinearLayout.startAnimation(AnimationManager.getInstance().getTranslateAnimation(480L));
        relativeLayout.startAnimation(AnimationManager.getInstance().getTranslateAnimation(480L));
        addView(downRegion);
    }

    /**
     * Builds an icon whose tap calls clickShare with its share id and -1 as position. The drawable
     * is looked up by name among the app's mipmap resources at run time. A name with no match
     * gives id 0, which leaves the view with no background.
     */
    private ImageView getShareIcon(Context context, String iconName, int shareId, MarginLayoutParams layoutParams) {
        ImageView imgView = new ImageView(context);
        imgView.setBackgroundResource(context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName()));
        imgView.setLayoutParams(layoutParams);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseFragment.clickShare(shareId, -1);
            }
        });
        return imgView;
    }

    /**
     * Works like the four-argument overload, but the position is read at tap time with
     * indexOfChild, so it counts only the child views of rootLinearLayout; dividers are drawn, not
     * added as children. For platformNames [qq, weibo] the two qq icons are at 0 and 1 and weibo
     * is at 2.
     */
    private ImageView getShareIcon(Context context, String iconName, int shareId, MarginLayoutParams layoutParams, LinearLayout rootLinearLayout) {
        ImageView imgView = new ImageView(context);
        imgView.setBackgroundResource(context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName()));
        imgView.setLayoutParams(layoutParams);
        imgView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseFragment.clickShare(shareId, rootLinearLayout.indexOfChild(imgView));
                    }
                }
        );
        return imgView;
    }
}
