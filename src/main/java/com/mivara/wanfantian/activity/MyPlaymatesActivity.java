/*
 * Shows three tabs in a ViewPager backed by TabPagerAdapter, with one RadioButton above each tab.
 * A button tap sets currentPage and moves the pager to that index. Page changes coming from the
 * pager go to a PlaymatePageListener. A type-3 bus event carries three counts, and each count is
 * written into a button label above its title.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.PlaymatesAdapter;
import com.mivara.wanfantian.adapter.TabPagerAdapter;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.LoadPlayMateEvent;

import de.greenrobot.event.EventBus;

/**
 * 我的playmate
 * 
 */
public class MyPlaymatesActivity extends BaseActivity implements View.OnClickListener, CustomEventCalback {

	RadioButton concernButton;
	RadioButton friendsButton;
	RadioButton fansButton;
	private TabPagerAdapter pagerAdapter;
	PlaymatesAdapter playmateAdapter = null;
	ImageButton backButton = null;
	private ViewPager viewPager = null;
	/**
	 * The tab index used both at startup and by the button handlers: 0 for rb_concern, 1 for
	 * rb_friends and 2 for rb_fans.
	 */
	int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_playmates);
		onPreLoad();
		// Called after onPreLoad, so the pager and tab buttons are already in place.
		setLoadingEnabled(false);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPreLoad() {
		playmateAdapter = new PlaymatesAdapter(this, 0);
		((TextView) findViewById(R.id.action_bar_title)).setText("我的玩伴");
		backButton = (ImageButton) findViewById(R.id.btn_back);
		concernButton = (RadioButton) findViewById(R.id.rb_concern);
		concernButton.setOnClickListener(this);
		friendsButton = (RadioButton) findViewById(R.id.rb_friends);
		friendsButton.setOnClickListener(this);
		fansButton = (RadioButton) findViewById(R.id.rb_fans);
		fansButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
				new String[] { "相互关注", "我的关注", "我的粉丝" }, 4, "");
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PlaymatePageListener(this));
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rb_concern:
			currentPage = 0;
			viewPager.setCurrentItem(currentPage);
			break;
		case R.id.rb_friends:
			currentPage = 1;
			viewPager.setCurrentItem(currentPage);
			break;
		case R.id.rb_fans:
			currentPage = 2;
			viewPager.setCurrentItem(currentPage);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		// Only event type 3 is handled, and it is cast to LoadPlayMateEvent; other types are
		// ignored.
		if (event.getEventType() == 3) {
			LoadPlayMateEvent playMateEvent = (LoadPlayMateEvent) event;
			// Each label is a count, a newline and the title. For example, 5 mutual follows gives
			// "5" over "相互关注". concernButton takes mFriends_num and friendsButton takes
			// mConcern_num, which matches the titles on those buttons.
			concernButton.setText(String.format("%d\n相互关注", Integer.valueOf(playMateEvent.mFriends_num)));
			friendsButton.setText(String.format("%d\n我的关注", Integer.valueOf(playMateEvent.mConcern_num)));
			fansButton.setText(String.format("%d\n我的粉丝", Integer.valueOf(playMateEvent.mConcerned_num)));
		}
	}
}
