/*
 * Shows a full-screen guide of five image pages and, from the last page, moves on to MainActivity.
 * onCreate hides the status bar, fills a ViewPager from GuidePagerAdapter and attaches
 * ZoomOutPageTransformer, which fades and shrinks pages as they scroll. The adapter creates each
 * page as a plain ImageView, adds it to the pager itself and uses that view as the page's key
 * object.
 */
package com.mivara.wanfantian.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;

/**
 * Functions : 引导页面<br>
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        setTitleBarVisible(false);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        GuidePagerAdapter pageAdapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(pageAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * The theme has no title bar, so what is left to hide is the status bar: false lets the
     * guide pages fill the whole screen.
     */
    void setTitleBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing after starting MainActivity takes the guide off the back stack, so pressing
        // back on the main screen does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        /**
         * Smallest scale a page reaches, at position 1, when it is a full page width off to the
         * right.
         */
        private float minScale = 0.75f;

        @Override
        @TargetApi(11)
        public void transformPage(View view, float position) {
            // position is the page's offset from the centred page in page widths: 0 is centred, -1
            // one page to the left, 1 one page to the right.
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]

                // A page leaving to the left is reset to its normal state and just slides away.
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]

                view.setAlpha(1 - position);
                // Cancels the pager's own scroll, so a page entering from the right stays in place
                // while it fades in and grows; at position 0.5, alpha is 0.5, translation is minus
                // half the width and scale is 0.75 + 0.25 × 0.5 = 0.875.
                view.setTranslationX(pageWidth * -position);
                float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    class GuidePagerAdapter extends PagerAdapter {
        Activity activity;
        final GuideActivity guideActivity = GuideActivity.this;

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // createPage has already added the view to the container, which instantiateItem must
            // do; the returned view becomes the key that isViewFromObject and destroyItem compare
            // and remove.
            View page = createPage(container, position);

            return page;
        }

        @Override
        public int getCount() {
            // Fixed at five pages, one for each numbered case in createPage.
            return 5;
        }

        GuidePagerAdapter(Activity activity) {
            this.activity = activity;
        }

        public View createPage(final ViewGroup container, final int position) {
            ImageView imageView = new ImageView(activity);

            switch (position) {

                case 0:
                    imageView.setBackgroundResource(R.drawable.guide1);
                    break;
                case 1:
                    imageView.setBackgroundResource(R.drawable.guide2);
                    break;
                case 2:
                    imageView.setBackgroundResource(R.drawable.guide3);
                    break;
                case 3:
                    imageView.setBackgroundResource(R.drawable.guide4);
                    break;
                case 4:
                    imageView.setBackgroundResource(R.drawable.guide5);
                    // Only the last page reacts to taps; the listener receives this adapter.
                    imageView.setOnClickListener(new GuideEnterClickListener(this));
                    break;
                default:
                    break;
            }

            // Fills the pager page, and the drawable is set as the background so it stretches to
            // that size.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // The key object is the view itself, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

}
