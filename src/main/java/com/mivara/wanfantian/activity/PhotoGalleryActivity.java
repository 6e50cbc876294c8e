/*
 * Full-screen pager over a list of image paths, opened at a chosen page. onCreate reads the
 * "images" list and the "index" extra, sets the pager adapter, jumps to that page and writes the
 * "n /total" counter; page changes and taps go to separate listener classes given this activity
 * and the total. PhotoPagerAdapter inflates one page per position, loads the path into its
 * TouchView through ImageLoader with disk caching, and reports load progress to that page's own
 * PhotoProgressBar.
 */
package com.mivara.wanfantian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.widget.HackyViewPager;
import com.mivara.wanfantian.widget.PhotoProgressBar;
import com.mivara.wanfantian.widget.TouchView;

import java.util.List;

/**
 *
 * 使用ViewPager + ImageLoader 进行图片浏览自定义
 *
 */
@SuppressLint({"HandlerLeak","SimpleDateFormat"})
public class PhotoGalleryActivity extends BaseActivity {

    /**
     * 图片路径集合
     */
    private List imagePaths;

    /**
     * 当前页
     */
    int currentIndex;

    /**
     * 页码显示
     */
    TextView pageCounter;

    /**
     * 当前页图片
     */
    private TouchView currentPhotoView;

    String pageTitle = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new PhotoGalleryExifHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_pager);
        // Raw List; each entry is cast back to String when its page loads.
        imagePaths = getIntent().getStringArrayListExtra("images");

        HackyViewPager mHackyViewPager = (HackyViewPager) findViewById(R.id.view_pager);

        int count = imagePaths.size();
        mHackyViewPager.setAdapter(new PhotoPagerAdapter());

        pageCounter = (TextView) findViewById(R.id.tv_nums);
        mHackyViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));

        // The counter is one-based: index 2 with five images shows "3 /5".
        pageCounter.setText((getIntent().getIntExtra("index", 0) + 1)
                + " /" + count);

        // The total is taken once here, so the page listener keeps the count from creation time.
        mHackyViewPager.setOnPageChangeListener(new PhotoGalleryPageListener(this, count));
        mHackyViewPager.setOnClickListener(new PhotoGalleryBackListener(this));

    }

    class PhotoPagerAdapter extends PagerAdapter {
        final PhotoGalleryActivity activity = PhotoGalleryActivity.this;
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).build();

        public PhotoPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Page count follows the list size each time the pager asks.
            return imagePaths.size();
        }

        @SuppressLint("HandlerLeak")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return this.createPageView(container, position);
        }

        /**
         *  创建视图
         * @param container
         * @param position
         * @return
         */
        @SuppressLint("HandlerLeak")
        public View createPageView(ViewGroup container, int position){
            // Each position gets a freshly inflated page, and the pager tracks it by the View
            // returned.
            View view = getLayoutInflater().inflate(R.layout.photo_loading, null);

            // Reassigned for every page built, so it refers to the most recently created page,
            // which can be a neighbour the ViewPager builds ahead of the visible one.
            currentPhotoView = (TouchView) view.findViewById(R.id.iv_img);
            currentPhotoView.setOnPhotoTapListener(new PhotoGalleryTouchListener(this));
            currentPhotoView.setOnClickListener(new PhotoGalleryClickListener(this));

            PhotoProgressBar progressBar = (PhotoProgressBar) view.findViewById(R.id.prg_jindu);
            //ImageLoader异步加载图片，并且添加至ImageView容器中
            imageLoader.displayImage(((String) imagePaths.get(position)), currentPhotoView, displayOptions, null, new PhotoGalleryProgressListener(this, progressBar));

            container.addView(view);
            return view;
        }

        @SuppressLint("WrongViewCast")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the View that createPageView returned, so it is removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison holds because instantiateItem returns the page View itself as
            // its key.
            return view == object;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
