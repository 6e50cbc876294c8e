/*
 * Shows one topic's detail screen: a header image and title, share and like buttons, and a
 * ViewPager of topic list fragments inside a scroll view with footer pull-to-load. The topic id
 * comes from the launching intent, and the pager starts with a single list fragment of kind 0.
 * Once setTopicInfo receives the topic's data, it fills the header, and updateTabs may add a
 * second fragment and show tab groups by topic type. Footer pulls go to the fragment on the
 * current page, and refreshComplete ends the footer animation. Scroll callbacks recolor the header
 * against title positions measured when the window gains focus.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.circle.TopicListFragment;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CustomScrollView;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailAct extends BaseActivity implements View.OnClickListener, CustomScrollView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	public final static String TAG = TopicDetailAct.class.getSimpleName();
	private DisplayImageOptions displayOptions;

	private ImageButton backButton = null;
	private ImageButton shareButton = null;
	private ImageView topicImage = null;
	private TextView titleView = null;
	private RadioGroup tabGroup = null;
	RadioGroup placeTabGroup = null;
	RadioGroup ticketTabGroup = null;
	ViewPager viewPager = null;

	RadioButton placeTagButton = null;
	RadioButton ticketTagButton = null;
	private RadioButton placeHotButton = null;
	private RadioButton nearButton = null;
	private RadioButton ticketButton = null;
	private RadioButton ticketHotButton = null;
	private RadioButton matchButton = null;
	
	/**
	 * Backing list for TopicPagerAdapter, where an item's index in this list is its pager
	 * position; onPreLoad adds the first fragment and updateTabs may append one more.
	 */
	List fragments = new ArrayList();
	TopicPagerAdapter pagerAdapter = null;

	private CustomScrollView scrollView = null;
	private RelativeLayout headLayout = null;
	
	private ShareDialog sharePopup;
	private PullToRefreshView refreshView=null;
	private String shareTitle = null;
	private String shareContent = null;
	private String shareIcon = null;
	
	private String summary = "";
	private String imageUrl = "";
	private String title = "";
	private int extraCount = 0;
	/**
	 * A value of 1 means the topic is liked, and toggleLike then calls removelike; any other value
	 * makes it call like.
	 */
	int liked = 0;
	
	
	private String topicId = "";
	/**
	 * Chooses the layout in updateTabs: types 1 and 2 add a second page and show tabGroup, types 3
	 * and 4 show one sub-tab group only, and any other value leaves all groups hidden.
	 */
	int topicType = 0;

	/**
	 * Zero until the window first gains focus, so scroll events before then compare against 0.
	 */
	private int headTop = 0;
	private int headHeight = 0;
	private int scrollViewTop = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_main);

		// readTopicId must run before onPreLoad, because onPreLoad builds the first
		// TopicListFragment from topicId.
		readTopicId();
		onPreLoad();

	}

	
	public void readTopicId(){
		Intent intent = getIntent();
		if(null != intent){
			// TopicListAct puts the id under this same key.
			topicId = intent.getStringExtra("topicid");
		}
	}
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad(); 
		// Used by setTopicInfo's image load; one default drawable covers an empty URI, loading and
		// failure.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.ico_default_w720)
				.showImageOnLoading(R.drawable.ico_default_w720)
				.showImageOnFail(R.drawable.ico_default_w720)
				.build();
		
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		shareButton = (ImageButton)findViewById(R.id.ibtn_right);
		shareButton.setOnClickListener(this);
		findViewById(R.id.ibtn_right_1).setOnClickListener(this);

		topicImage = (ImageView)findViewById(R.id.iv_img);
		ViewGroup.LayoutParams params = topicImage.getLayoutParams();
		if(null != params){
			// The image fills the screen width at a 2:1 ratio, e.g. a 1080 px wide screen gives a
			// 1080×540 image.
			params.width = ScreenUtils.getScreenWidth(TopicDetailAct.this);
			params.height = ScreenUtils.getScreenWidth(TopicDetailAct.this)/2;
			topicImage.setLayoutParams(params);
		}

		titleView = (TextView)findViewById(R.id.tv_title);
		tabGroup = (RadioGroup)findViewById(R.id.rg_tab);
		placeTabGroup = (RadioGroup)findViewById(R.id.rg_tab_place);
		ticketTabGroup = (RadioGroup)findViewById(R.id.rg_tab_ticket);

		// All tab groups start hidden; updateTabs reveals them once the topic type is known.
		tabGroup.setVisibility(View.GONE);
		placeTabGroup.setVisibility(View.GONE);
		ticketTabGroup.setVisibility(View.GONE);

		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// Page 0 is a kind-0 list for this topic; updateTabs may append a second page after it.
		fragments.add(TopicListFragment.newInstance(topicId, 0));
		pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		scrollView = (CustomScrollView)findViewById(R.id.scrollView1);
		headLayout = (RelativeLayout)findViewById(R.id.rl_head);
		scrollView.setOnScrollListener(this);
		
		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		refreshView.setHeadEndber(false);
		// Only the footer listener is registered here.
		refreshView.setOnFooterRefreshListener(this);
		
		placeTagButton = (RadioButton)findViewById(R.id.tag_place);
		ticketTagButton = (RadioButton)findViewById(R.id.tag_ticket);
		placeHotButton = (RadioButton)findViewById(R.id.rb_place_hot);
		nearButton = (RadioButton)findViewById(R.id.rb_near);
		ticketButton = (RadioButton)findViewById(R.id.rb_ticket);
		ticketHotButton = (RadioButton)findViewById(R.id.rb_ticket_hot);
		matchButton = (RadioButton)findViewById(R.id.rb_match);

		viewPager.setOnPageChangeListener(new TopicPageListener(this));


	}

	private int lastScrollY = -1;

	@Override
	public void onScroll(int scrollY) {
		// Once scrollY reaches the title's top, the header turns white; below that the topic_head
		// drawable is restored. E.g. with headTop 300, scrollY 320 gives white and 100 gives the
		// drawable.
		if(scrollY>=headTop){
			headLayout.setBackgroundColor(Color.WHITE);
		}
		else if(scrollY<=headTop + headHeight){
			headLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.topic_head));
		}
		lastScrollY = scrollY;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Positions are read here, after layout, and are read again each time focus returns.
			headTop = titleView.getTop();
			headHeight = titleView.getHeight();
			scrollViewTop = scrollView.getTop();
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

	@SuppressWarnings("deprecation")
	public void toggleLike(){
		// When not logged in, this opens LoginActivity and sends nothing, so the like state stays
		// unchanged.
		if(!ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)){
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
		else{
			
			if(liked == 1){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("like_id", topicId);
					// Falls back to uid "0" when none is stored; both branches send the same
					// like_id/uid body.
					jsonObject.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient.getInstance().postJson(this, "http://api.example/coupon/home/removelike", jsonObject, new UnlikeCallback(this));
			}
			else{
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("like_id", topicId);
					jsonObject.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient.getInstance().postJson(this, "http://api.example/coupon/home/like", jsonObject, new LikeCallback(this));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ibtn_right:
			showSharePopup(scrollView);
			break;
		case R.id.ibtn_right_1:
			toggleLike();
			break;
		default:
			break;
		}
	}

	/**
	 * Serves pages straight from the fragments list, so that list's order and size define the
	 * pager.
	 */
	class TopicPagerAdapter extends FragmentPagerAdapter {
		public TopicPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
			// so the fragment that updateTabs appends gets picked up.
			return POSITION_NONE;
		}
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads more into whichever page is showing; the index matches a fragments entry because
		// getItem reads that list directly.
		int index = viewPager.getCurrentItem();
		
		TopicListFragment fragment = (TopicListFragment)pagerAdapter.getItem(index);
		if(null != fragment)
			fragment.loadMore();

	}


	private void showSharePopup(View view) {
		if(sharePopup == null){
			// Created on first use and reused after that.
			sharePopup = new ShareDialog(this, null, false);
		}
		
		if(null != sharePopup){
			String url = "http://web.example/web/coupon/newactivity?id="+topicId;
			// The share fields stay null until setTopicInfo runs, so sharing before then passes
			// nulls.
			sharePopup.show(view, shareTitle, shareContent, shareIcon,url, topicId,"coupon");
		}
		
	}
	
	public void refreshComplete(){
		if(null != refreshView){
			refreshView.onFooterRefreshComplete();
		}
		// Asks the pager to measure and lay out again after the footer load completes.
		viewPager.requestLayout();
	}
	
	public void setTopicInfo(String shareTitle,String shareContent,String shareIcon,int topicType,
			String summary,String title,String imageUrl,int extraCount,int liked){
		this.topicType = topicType;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareIcon = shareIcon;
		this.summary = summary;
		this.imageUrl = imageUrl;
		this.title = title;
		this.extraCount = extraCount;
		this.liked = liked;
		
		titleView.setText(this.title);
		// The image URL goes through appendScreenSize with topicImage before ImageLoader displays
		// it.
		ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(this.imageUrl,topicImage), topicImage, displayOptions);
		
		
		
		
		// Runs after topicType is stored, because updateTabs switches on it.
		updateTabs();
	}

	public void updateTabs(){

		switch (topicType) {
		case 1:
		{
			tabGroup.setVisibility(View.VISIBLE);
			placeTabGroup.setVisibility(View.VISIBLE);
			ticketTabGroup.setVisibility(View.GONE);
			// Type 1 appends a kind-2 page, shows the place sub-tabs and checks the place tag; it
			// checks both hot buttons, one in each sub-group.
			fragments.add(TopicListFragment.newInstance(topicId, 2));
			pagerAdapter.notifyDataSetChanged();
			placeTagButton.setChecked(true);
			placeHotButton.setChecked(true);
			ticketHotButton.setChecked(true);
		}
			break;
		case 2:
		{
			tabGroup.setVisibility(View.VISIBLE);
			placeTabGroup.setVisibility(View.GONE);
			ticketTabGroup.setVisibility(View.VISIBLE);
			// Type 2 mirrors type 1: it appends a kind-1 page and shows the ticket sub-tabs
			// instead.
			fragments.add(TopicListFragment.newInstance(topicId, 1));
			pagerAdapter.notifyDataSetChanged();
			ticketTagButton.setChecked(true);
			ticketHotButton.setChecked(true);
			placeHotButton.setChecked(true);
		}
			break;
		// Types 3 and 4 keep the single page and show one sub-tab group without the main tabs.
		case 3:
			tabGroup.setVisibility(View.GONE);
			placeTabGroup.setVisibility(View.VISIBLE);
			ticketTabGroup.setVisibility(View.GONE);
			placeHotButton.setChecked(true);
			break;
		case 4:
			tabGroup.setVisibility(View.GONE);
			placeTabGroup.setVisibility(View.GONE);
			ticketTabGroup.setVisibility(View.VISIBLE);
			ticketHotButton.setChecked(true);
			break;

		default:
			break;
		}

		// On the first call the listeners are attached only after the setChecked calls above, so
		// those initial selections do not reach them.
		tabGroup.setOnCheckedChangeListener(new TopicTabListener(this));
		placeTabGroup.setOnCheckedChangeListener(new PlaceTabListener(this));
		ticketTabGroup.setOnCheckedChangeListener(new TicketTabListener(this));
	}
}
