/*
 * Two-page list screen, places and tickets, filtered by category, age and sort order. onCreate
 * takes the chosen category from the intent. initData fills the label lists and the tag list,
 * requesting tags from the server when the list is still short. onPreLoad binds the views, picks
 * an age bracket from the last stored baby's birth time and builds the pager adapter. Filter
 * buttons open the shared FilterPopupWindow with the matching labels and current index, and
 * updateFragments pushes the current tag, age range and sort modes into both pages.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.FragmentTabAdapter;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.circle.GoodsListFragment;
import com.mivara.wanfantian.circle.PlaceListFragment;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.database.TagTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.view.FilterPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagDetailActivityEx extends BaseActivity implements
		OnClickListener {

	FrameLayout frameLayout = null;
	ViewPager viewPager = null;
	ImageButton backButton = null;
	public FragmentTabAdapter pagerAdapter = null;
	LinearLayout groupBar = null;

	/**
	 * Category choices. Index 0 is the id 0 all-categories entry added in onCreate, and popup
	 * positions line up with this list through getTagNames.
	 */
	List<TagInfo> tags = new ArrayList<TagInfo>();
	List<String> ageLabels = new ArrayList<String>();
	List sortLabels = new ArrayList();

	List<String> sortLabelsAll = new ArrayList<String>();
	List<String> sortLabelsShort = new ArrayList<String>();

	/**
	 * Index into ageLabels. 6 is the all-ages label and matches the default 0..100 range.
	 */
	int ageIndex = 6;
	/**
	 * sortIndex selects within sortLabelsAll (place tab); sortIndexShort selects within
	 * sortLabelsShort (ticket tab).
	 */
	int sortIndex = 0;
	int sortIndexShort = 0;
	/**
	 * 0 for the place page and 1 for the ticket page, kept in step with the pager by onClick.
	 */
	int tabIndex = 0;

	TagInfo selectedTag = null;

	/**
	 * Age range in years handed to the pager adapter and to updateFragments. onPreLoad sets it
	 * together with ageIndex.
	 */
	int ageMin = 0;
	int ageMax = 100;
	/**
	 * Per-page sort modes applied by updateFragments; the adapter itself starts with hot.
	 */
	String placeSortMode = "hot";
	String ticketSortMode = "hot";
	
	
	RadioButton categoryButton = null;
	RadioButton ageButton = null;
	RadioButton sortButton = null;
	RadioButton placeButton;
	RadioButton ticketButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_all);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing TAGBEN extra leaves selectedTag null, which triggers the fallback below.
			selectedTag = (TagInfo) intent.getSerializableExtra("TAGBEN");
			TagInfo allTag = new TagInfo();

			allTag.id = 0;

			allTag.name = "所有分类";
			tags.add(allTag);
		}
		// Without the extra, a new id 0 tag becomes the selection and is also appended, so
		// getSelectedTagIndex still resolves it to index 0.
		if (selectedTag == null) {
			selectedTag = new TagInfo();
			selectedTag.id = 0;
			selectedTag.name = "所有分类";
			tags.add(selectedTag);
		}

		// initData must run before onPreLoad, which reads ageLabels by index. onPreLoad must run
		// before the setText calls below, because it assigns the buttons.
		initData();
		
		onPreLoad();
		categoryButton.setText(selectedTag.name + " ");
		ageButton.setText((String) ageLabels.get(ageIndex));
		if (0 == tabIndex) {
			sortButton.setText((String) sortLabelsAll.get(sortIndex));
		} else {
			sortButton.setText((String) sortLabelsShort.get(sortIndexShort));
		}
		viewPager.setCurrentItem(tabIndex);
	}

	@Override
	protected void onPreLoad() {
		ageButton = (RadioButton) findViewById(R.id.rbAllAge);
		groupBar = (LinearLayout) findViewById(R.id.group_bar);
		viewPager = (ViewPager) findViewById(R.id.discover_all_viewpager);
		categoryButton = (RadioButton) findViewById(R.id.rbAllCategory);
		sortButton = (RadioButton) findViewById(R.id.rbSortMode);
		
		placeButton = (RadioButton) findViewById(R.id.tag_place);
		ticketButton = (RadioButton) findViewById(R.id.tag_ticket);
		
		backButton = (ImageButton) findViewById(R.id.btn_back);

		categoryButton.setOnClickListener(this);
		ageButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);

		placeButton.setOnClickListener(this);
		ticketButton.setOnClickListener(this);

		backButton.setOnClickListener(this);
		
		
		// The bracket comes from the last baby in the stored list. With no babies, the defaults
		// stay: all ages and 0..100.
		List babies = BabyInfoDao.getBabyList(this);

		if (babies != null && babies.size() > 0) {
			long bornTime = ((BabyInfo) babies.get(babies.size() - 1)).birth;
			long interval = TimeCounter.getInstance().getCurrentTime()
					- bornTime;
			Calendar calendar = Calendar.getInstance();
			
			// the elapsed time read as a date after the epoch gives the age in years
			calendar.setTimeInMillis(interval);
			int age = calendar.get(Calendar.YEAR)-1970;
			// Example: a baby born 2.5 years ago gives an interval that lands in mid 1972, so age
			// is 2 and the 1..3 bracket with index 1 is chosen. A birth time more than a year in
			// the future gives a year before 1970 and a negative age, which falls to the all-ages
			// branch.
			if (age == 0) {
				ageMin = 0;
				ageMax = 1;
				ageIndex = 0;
			} else if (age >= 1 && age < 3) {
				ageMin = 1;
				ageMax = 3;
				ageIndex = 1;
			} else if (age >= 3 && age < 5) {
				ageMin = 3;
				ageMax = 5;
				ageIndex = 2;
			} else if (age >= 5 && age < 7) {
				ageMin = 5;
				ageMax = 7;
				ageIndex = 3;
			} else if (age >= 7 && age < 12) {
				ageMin = 7;
				ageMax = 12;
				ageIndex = 4;
			} else if (age >= 12) {
				ageMin = 12;
				ageMax = 100;
				ageIndex = 5;
			} else {
				ageMin = 0;
				ageMax = 100;
				ageIndex = 6;
			}

			String label = (String) ageLabels.get(ageIndex);

			ageButton.setText(label);
		}
		// The adapter receives the selected tag, the age range and a fixed hot sort. Later changes
		// can be pushed with updateFragments.
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),
				selectedTag, ageMin, ageMax, "hot",this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new TagDetailPageListener(this));
	}

	private void initData() {
		ageLabels.add("0~1岁 ");
		ageLabels.add("1~3岁 ");
		ageLabels.add("3~5岁 ");
		ageLabels.add("5~7岁 ");
		ageLabels.add("7~12岁 ");
		ageLabels.add("12岁及以上 ");
		ageLabels.add("所有年龄段 ");

		List tagList = TagTable.getTags(this);
		if (tagList != null) {
			tags.addAll(tagList);
		}
		// When the merged list still holds a single entry, the tag list is requested from the
		// server and the reply is handed to TagDetailResponseHandler.
		if (tags.size() == 1) {

			JSONObject params = new JSONObject();
			try {
				params.put("come", "1");
				ApiClient
						.getInstance()
						.postJson(
								this,
								"http://server.example/tag/index/list",
								params,
								new TagDetailResponseHandler(this));
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		// The place tab offers three sort labels and the ticket tab only the first two. The
		// rbSortMode case picks the list by tabIndex.
		sortLabelsAll.add("有票优先 ");
		sortLabelsAll.add("最热门 ");
		sortLabelsAll.add("离我最近 ");

		sortLabelsShort.add("有票优先 ");
		sortLabelsShort.add("最热门 ");

	}

	/**
	 * Parses response_params.tag into TagInfo entries carrying name and id, stores them with
	 * TagTable and appends them to tags. Storing and appending happen after the loop, so a
	 * malformed entry leaves both unchanged and only prints the trace.
	 */
	public void loadTagsFromJson(String json) {

		try {
			JSONObject object = new JSONObject(json);
			JSONObject response = object.getJSONObject("response_params");
			JSONArray tagArray = response.getJSONArray("tag");

			List list = new ArrayList();
			for (int i = 0; i < tagArray.length(); i++) {
				TagInfo ben = new TagInfo();
				JSONObject tagJson = tagArray.getJSONObject(i);

				ben.name = tagJson.getString("name");
				ben.id = tagJson.getInt("id");
				list.add(ben);
			}

			TagTable.saveTags(this, list);
			tags.addAll(list);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns the position of the first tag whose id equals the selection's id, or 0 when none
	 * matches.
	 */
	public int getSelectedTagIndex() {
		int index = 0;
		for (int i = 0; i < tags.size(); i++) {
			TagInfo ben = (TagInfo) tags.get(i);
			if (ben.id == selectedTag.id) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Names come out in tags order, so a popup row index equals the matching tags index.
	 */
	public List getTagNames() {
		List list = new ArrayList();
		for (int i = 0; i < tags.size(); i++) {
			list.add(((TagInfo) tags.get(i)).name);
		}

		return list;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tag_place:
			// The pager page and tabIndex are set together, so the sort popup later offers the
			// label list for the visible tab.
			viewPager.setCurrentItem(0);
			tabIndex = 0;
			break;
		case R.id.tag_ticket:
			viewPager.setCurrentItem(1);
			tabIndex = 1;
			break;
		case R.id.rbAllCategory:

			FilterPopupWindow.getInstance(TagDetailActivityEx.this).show(getTagNames(), groupBar,
					getSelectedTagIndex(), categoryPopupListener,popupDismissListener);
			break;
		case R.id.rbAllAge:
			FilterPopupWindow.getInstance(TagDetailActivityEx.this)
					.show(ageLabels, groupBar, ageIndex,
							agePopupListener,popupDismissListener);
			break;
		// The sort popup shows the current tab's label list, starting at that tab's own stored
		// index.
		case R.id.rbSortMode: {
			int index;
			if (tabIndex == 0) {
				sortLabels = sortLabelsAll;
				index = sortIndex;
			} else {
				sortLabels = sortLabelsShort;
				index = sortIndexShort;
			}

			if (index == 2 && tabIndex != 0) {
				index = sortIndexShort;
			}

			FilterPopupWindow.getInstance(TagDetailActivityEx.this).show(sortLabels,
					groupBar, index, sortPopupListener,popupDismissListener);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Popup callbacks built with this activity. onClick passes them to FilterPopupWindow along
	 * with popupDismissListener.
	 */
	public FilterPopupWindow.ItemSelectListener categoryPopupListener = new TagDetailCityPickListener(
			this);

	public FilterPopupWindow.ItemSelectListener agePopupListener = new TagDetailSortPickListener(
			this);

	public FilterPopupWindow.ItemSelectListener sortPopupListener = new TagDetailFilterPickListener(
			this);

	/**
	 * Clears the checked state of the category, age and sort buttons in one call.
	 */
	public void clearRadioChecks() {
		ageButton.setChecked(false);

		categoryButton.setChecked(false);

		sortButton.setChecked(false);
	}
	
	public void updateFragments(){
			// Acts only when the pager has both pages attached. Adapter items 0 and 1 are cast to
			// the place and goods fragments, which share the tag and age range but each get their
			// own sort mode.
			if (viewPager.getChildCount() == 2) {
				PlaceListFragment child1 = (PlaceListFragment) pagerAdapter.getItem(0);
				child1.updateParams(selectedTag, ageMin, ageMax, placeSortMode);
				GoodsListFragment child2 = (GoodsListFragment) pagerAdapter.getItem(1);
				child2.updateParams(selectedTag, ageMin, ageMax, ticketSortMode);
				
			}
	}
	
	public FilterPopupWindow.OnPopupDismissListener popupDismissListener = new TagDetailRefreshListener(this);

}
