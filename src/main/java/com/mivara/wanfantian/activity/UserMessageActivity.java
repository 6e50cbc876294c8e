/*
 * Shows a user's posts, circles, followed users and fans as four ViewPager pages. Each page is a
 * CircleListFragment created for the viewed id and its page index. Intent extras supply the id,
 * name, starting tab and four counts that label the radio buttons. Radio clicks and page swipes
 * keep currentTab, the pager and the checked button in step. onNewIntent rereads the extras and
 * hands the new id to cached pages that implement LookUidListener.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.circle.CircleListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的发言、圈子、关注与粉丝
 */
public class UserMessageActivity extends BaseActivity implements
		View.OnClickListener {

	ImageButton backButton = null;
	RadioButton messageRadio, circleRadio, friendsRadio, fansRadio;
	TextView titleView = null;

	private MessagePagerAdapter pagerAdapter;
	private ViewPager viewPager = null;

	int currentTab = 0;

	public String lookUid = null;
	public String lookUsername = null;

	public int messageNum = 0;
	public int circleNum = 0;
	public int concernNum = 0;
	public int concernedNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message);
		setLoadingEnabled(false);

		// readIntent must come before onPreLoad, which builds the title, labels and starting page
		// from the fields it sets.
		readIntent();

		onPreLoad();
	}

	public void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			lookUid = intent.getStringExtra("lookuid");
			lookUsername = intent.getStringExtra("lookusername");
			// 0 to 3 picks posts, circles, follows or fans; defaults to 0.
			currentTab = intent.getIntExtra("tab", 0);

			messageNum = intent.getIntExtra("messagenum", 0);// 消息数量
			circleNum = intent.getIntExtra("circlenum", 0);
			concernNum = intent.getIntExtra("concernnum", 0);
			concernedNum = intent.getIntExtra("concernednum", 0);
		}
	}

	@Override
	protected void onPreLoad() {
		titleView = (TextView) findViewById(R.id.action_bar_title);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		messageRadio = (RadioButton) findViewById(R.id.rb_message);
		messageRadio.setOnClickListener(this);
		circleRadio = (RadioButton) findViewById(R.id.rb_circle);
		circleRadio.setOnClickListener(this);
		friendsRadio = (RadioButton) findViewById(R.id.rb_friends);
		friendsRadio.setOnClickListener(this);
		fansRadio = (RadioButton) findViewById(R.id.rb_fans);
		fansRadio.setOnClickListener(this);

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Four titles; getCount follows their length, so the pages are 0 to 3 and must match the
		// radio switch below.
		pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager(),
				new String[] { "\u53d1\u8a00", "\u5708\u5b50", "\u5173\u6ce8", "\u7c89\u4e1d" });

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio row in step when the user swipes between pages.
				currentTab = position;
				switch (position) {
				case 0:
					messageRadio.setChecked(true);
					break;
				case 1:
					circleRadio.setChecked(true);
					break;
				case 2:
					friendsRadio.setChecked(true);
					break;
				case 3:
					fansRadio.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 设置数据
		if (!TextUtils.isEmpty(lookUsername)) {
			titleView.setText(lookUsername);
		}

		// Each label is the count, a line break, then the tab name.
		messageRadio.setText(String.format("%d\n\u53d1\u8a00", messageNum));// 消息数量
		circleRadio.setText(String.format("%d\n\u5708\u5b50", circleNum));
		friendsRadio.setText(String.format("%d\n\u5173\u6ce8", concernNum));
		fansRadio.setText(String.format("%d\n\u7c89\u4e1d", concernedNum));

		// Set after the adapter is attached, so the pager opens on the requested page.
		viewPager.setCurrentItem(currentTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return the new extras that readIntent reads.
		setIntent(intent);
		readIntent();

		// 设置数据
		if (!TextUtils.isEmpty(lookUsername)) {
			titleView.setText(lookUsername);
		}

		messageRadio.setText(String.format("%d\n\u53d1\u8a00", messageNum));// 消息数量
		circleRadio.setText(String.format("%d\n\u5708\u5b50", circleNum));
		friendsRadio.setText(String.format("%d\n\u5173\u6ce8", concernNum));
		fansRadio.setText(String.format("%d\n\u7c89\u4e1d", concernedNum));

		viewPager.setCurrentItem(currentTab);

		// getItem returns cached fragments, so existing pages receive the new id instead of being
		// recreated; pages created later read lookUid directly.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			Fragment f = pagerAdapter.getItem(i);
			if (f instanceof LookUidListener) {
				((LookUidListener) f).setLookUid(lookUid);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rb_friends: {
			currentTab = 2;
			viewPager.setCurrentItem(currentTab);
		}
			break;
		case R.id.rb_fans: {
			currentTab = 3;
			viewPager.setCurrentItem(currentTab);
		}
			break;
		case R.id.rb_message: {// 发言
			currentTab = 0;
			viewPager.setCurrentItem(currentTab);

		}
			break;
		case R.id.rb_circle: {// 圈子
			currentTab = 1;
			viewPager.setCurrentItem(currentTab);
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// uid is static and shared, so it is reset when this screen is destroyed.
		CircleListFragment.uid = null;
	}

	/**
	 * Implemented by pages that must follow a changed viewed id.
	 */
	public interface LookUidListener {
		public void setLookUid(String lookUid);
	}

	public class MessagePagerAdapter extends FragmentPagerAdapter {

		private String[] titles = null;

		public MessagePagerAdapter(FragmentManager fm, String[] t) {
			super(fm);
			titles = t;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Cache indexed by page position, padded with nulls up to the highest position requested.
		 */
		List fragments = new ArrayList();

		@Override
		public Fragment getItem(int position) {
			// Returns the cached fragment for a position, or pads the cache and creates one for
			// lookUid. Example: a first request for position 2 on an empty cache adds three nulls,
			// then fills index 2.
			Fragment f = null;
			if (fragments.size() > position) {
				f = (Fragment) fragments.get(position);
				if (f != null) {
					return f;
				}
			}

			while (position >= fragments.size()) {
				fragments.add(null);
			}

			// 按页签创建列表
			f = CircleListFragment.newInstance(lookUid, position);
			fragments.set(position, f);

			return f;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

}
