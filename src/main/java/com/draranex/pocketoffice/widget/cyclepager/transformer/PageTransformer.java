package com.draranex.pocketoffice.widget.cyclepager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth transform: the page leaving to the left slides away; the page coming from the right
 * stays in place behind it, fading and growing in. Meant for setPageTransformer(true, ...).
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1f - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
