/*
 * Discover screen showing three swipeable list pages (nearest, most suitable, popular) through a
 * TabPagerAdapter bound to a PagerSlidingTabStrip. The launching intent's action picks the first
 * page. switchTab guards page 1: without a login it opens LoginActivity, and without a stored
 * birthday it opens EditUserInfo for request code 1; in both cases the pager snaps back to
 * currentTab. When EditUserInfo returns RESULT_OK, onActivityResult moves to page 1 and refreshes
 * that fragment. refreshTabs pushes the shared sortType string to every page.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.TabPagerAdapter;
import com.mivara.wanfantian.circle.SearchListFragment;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.widget.PagerSlidingTabStrip;
import com.mivara.wanfantian.widget.PullToRefreshView;

/**
 * 发现界面的Activity
 */
public class DisCoverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager; // 内容显示的view
	private View backButton = null;
	/**
	 * Index of the last accepted page; switchTab advances it only after the page 1 checks pass, so
	 * it is the target for snapping back.
	 */
	public int currentTab = 0;
	private RadioGroup tabGroup = null;
	/**
	 * Sort key that refreshTabs passes to every page; starts as "location".
	 */
	public String sortType = "location";
	private TabPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_discover);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.menuBar1);
		backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), new String[] { "离我最近", "最适合我", "热门" }, 0, "");
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new DiscoverPageChangeListener(this));

		// 如果获取到另外一个页面传过来的值，则设置指定的tab页为选择项
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// Unknown or missing actions leave currentTab at 0, the nearest page.
			if ("com.mivara.wanfantian.mostSuitable".equals(action)) {
				currentTab = 1;
			} else if ("com.mivara.wanfantian.all".equals(action)) {
				currentTab = 2;
			}

		}
		viewPager.setCurrentItem(currentTab);

		tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
		tabGroup.setOnCheckedChangeListener(new DiscoverCheckedChangeListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 把当前的排序方式设置给每个tab页的fragment
	public void refreshTabs() {
		int length = pagerAdapter.getCount();
		// Every adapter item is cast to SearchListFragment, so each page must be one or this
		// throws ClassCastException.
		for (int i = 0; i < length; i++) {
			((SearchListFragment) (pagerAdapter.getItem(i))).setResType(sortType);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	// 切到“最适合我”时，未登录则跳到登录页，未填生日则跳到EditUserInfo这个页面
	void switchTab(int tabIndex) {
		// Example: currentTab is 0 and the user swipes to page 1 while logged out; LoginActivity
		// starts, the pager is set back to 0 and currentTab stays 0. Pages 0 and 2 are accepted
		// without checks.
		if (tabIndex == 1) {
			boolean isLogin = ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false);
			if (!isLogin) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				viewPager.setCurrentItem(currentTab);
				return;
			} else {
				String birthString = ParamTable.getString(this, ParamTable.ParamKey.ubirthday, "");
				if (TextUtils.isEmpty(birthString)) {
					Intent intent = new Intent();
					intent.setClass(this, EditUserInfo.class);
					// Request code 1 pairs with case 1 in onActivityResult, which jumps to this
					// page once the birthday has been saved.
					intent.putExtra("ModifyUserInfoKey", 1);
					startActivityForResult(intent, 1);
					viewPager.setCurrentItem(currentTab);
					return;
				}
			}
		}
		currentTab = tabIndex;
	}

	/**
	 * 界面返回后设置一些值，若填写了生日，则将页面显示转向“适合我”那一页
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Any other result for request 1 leaves the pager where switchTab put it back; the
			// return also skips the default branch.
			if (resultCode == RESULT_OK) {
				viewPager.setCurrentItem(1);

				((SearchListFragment) (pagerAdapter.getItem(1))).refresh();

			}
			return;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
	}

	@Override
	protected void onPause() {		
		super.onPause();
	}
}
