/*
 * Shows the user's orders as swipeable pages, one fragment page per tab, under a fixed title bar.
 * OrderPagerAdapter supplies the pages through the support fragment manager. PagerSlidingTabStrip
 * is bound to the ViewPager to show and switch the tabs, and the back button closes the activity.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.OrderPagerAdapter;
import com.mivara.wanfantian.widget.PagerSlidingTabStrip;

public class OrderListActivity extends BaseActivity {
	OrderPagerAdapter pagerAdapter;
	 private ViewPager viewPager;
	 private PagerSlidingTabStrip tabStrip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_tab_fragment);
		// Uses the support fragment manager, so the pages must be support-library fragments.
		pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.menuBar1);
		TextView txt_title = (TextView) findViewById(R.id.action_bar_title);
		txt_title.setText("我的订单");
		final View setbt = findViewById(R.id.btn_back);
		setbt.setVisibility(View.VISIBLE);
		setbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager.setAdapter(pagerAdapter);
		// The pager already has its adapter when the tab strip is attached, so the strip reads a
		// populated pager.
		tabStrip.setViewPager(viewPager);
		// Registered on the strip rather than directly on the pager; every callback is empty, so a
		// page change triggers nothing more here.
		tabStrip.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}
}
