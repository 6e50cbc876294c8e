/*
 * Hosts the community screen: a ViewPager of tabs titled from the community_array resource and
 * bound to a sliding tab strip, under a fixed title with the back button hidden. It also keeps an
 * unread-message badge in step with SessionTable, updating it on every resume and whenever an
 * EventBus event of type 5 arrives.
 */
package com.mivara.wanfantian.circle;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.TabPagerAdapter;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

public class CirclePagerFragment extends BaseFragment implements View.OnClickListener, CustomEventCalback{

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private View backButton = null;
	private TextView titleView = null;
	private TextView msgCountView = null;
	int tabIndex = 0;

	private TabPagerAdapter pagerAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.circle_fragment, null, false);

		backButton = layout.findViewById(R.id.btn_back);
		backButton.setVisibility(View.GONE);
		titleView = (TextView) layout.findViewById(R.id.action_bar_title);
		titleView.setText("玩伴圈");

		viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
		msgCountView = (TextView) layout.findViewById(R.id.tv_circle_msg);
		tabStrip = (PagerSlidingTabStrip) layout.findViewById(R.id.menuBar1);

		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
				getResources().getStringArray(R.array.community_array), 3,
				null);

		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		tabStrip.setOnPageChangeListener(new CouponPageChangeListener(this));
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unregistering before registering keeps a repeated onActivityCreated from registering
		// this instance twice.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
	}
	
	/**更新未读消息显示*/
	public void updateMsgCount(){
		// Counts above 99 are capped, so 150 shows "99+" and 42 shows "42", and a count of zero or
		// less hides the badge.
		int unreadCount = SessionTable.getUnreadCount(getActivity());
		if(unreadCount > 0){
			msgCountView.setVisibility(View.VISIBLE);
			if(unreadCount > 99){
				msgCountView.setText(String.format("%d+",99));
			}else{
				msgCountView.setText(String.format("%d",unreadCount));
			}
		}else{
			msgCountView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onActivityCreated, so events keep arriving until the
		// fragment itself is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recomputing on each resume makes the badge reflect changes made while the screen was not
		// shown.
		updateMsgCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		// Only type 5 is handled; it re-reads the unread count.
		switch (event.getEventType()) {
		case 5: {
			//更新未读消息
			updateMsgCount();
			break;
		}
		default:
			break;
		}
	}
	
}
