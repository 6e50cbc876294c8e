/*
 * Shows search results for the searchkey extra as tabbed pages. The key becomes the title and is
 * handed to TabPagerAdapter, whose tab titles come from search_array. When a new intent reaches a
 * running instance, the key and title are updated and refresh is called on each SearchFragment.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.TabPagerAdapter;
import com.mivara.wanfantian.circle.SearchFragment;
import com.mivara.wanfantian.widget.PagerSlidingTabStrip;

/**
 * 搜索结果.
 *
 */
public class SearchResultAct extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SearchResultAct.class.getSimpleName();
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View btnBack = null;
    private TextView titleView = null;
    private String searchKey = null;
    private TabPagerAdapter pagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commen_tab);
        // searchKey must be read before onPreLoad, which builds the pager adapter with it.
        Intent intent = getIntent();
        if (intent != null) {
            searchKey = intent.getStringExtra("searchkey");
        }
        onPreLoad();
        showSearchKey();
    }

    public void showSearchKey() {
        // TextUtils.isEmpty also covers null, so a missing or empty key shows the default result
        // title.
        if (searchKey != null && !TextUtils.isEmpty(searchKey)) {
            titleView.setText(searchKey);
        } else {
            titleView.setText(R.string.search_result_text);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent instead of the launching
        // one.
        super.setIntent(intent);
        searchKey = intent.getStringExtra("searchkey");
        showSearchKey();
        refreshFragments();
    }

    /**
     * Loops over as many adapter items as the pager currently has child views and casts each one
     * to SearchFragment before calling refresh.
     */
    public void refreshFragments() {
        int itemNums = viewPager.getChildCount();
        SearchFragment fragment = null;
        for (int i = 0; i < itemNums; i++) {
            fragment = (SearchFragment) pagerAdapter.getItem(i);
            fragment.refresh();

        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        btnBack = (View) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.menuBar1);
        // The adapter receives the fragment manager, the tab titles, the number 2 and the current
        // search key.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.search_array), 2, searchKey);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
