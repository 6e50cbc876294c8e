/*
 * Drives an activity sign-up screen in which the user picks a join way, a time range and a venue,
 * sets a quantity and submits an order. The activity detail arrives as a serialized CouponDetail2
 * in the intent extras. bindData inflates one tagged view per way, time and place, and the update
 * methods restyle them from an int array from OrderTypeDao.queryStatistics. That array holds every
 * way, then every time, then every place, in list order. Once all three are chosen,
 * findMatchingTicket picks the GameOrder that sets the unit price and the order id sent by
 * submitOrder. Contacts come from parseResponse or from ContactSelect, and the result is handed
 * back to the caller through the overridden finish.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.bean.CouponDetail2;
import com.mivara.wanfantian.bean.ConfirmItemBean;
import com.mivara.wanfantian.bean.GameOrder;
import com.mivara.wanfantian.bean.JoinWay;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.TimeRange;
import com.mivara.wanfantian.database.OrderTypeDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.FlowLayout;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfirm extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 打印日志的tag
	 */
	public static final String TAG = ActivityConfirm.class.getSimpleName();
	/**
	 * Created on the first share tap and reused for later taps.
	 */
	private ShareDialog shareHelper;

	private TextView titleView = null, discountView = null, originalPriceView = null,
			priceView = null, buyView = null, residueView = null, limitView = null;

	private Button submitButton;
	FlowLayout waysLayout = null;
	ViewGroup timeContainer = null;
	ViewGroup placeContainer = null;
	ImageButton minusButton = null, addButton = null;
	EditText numEdit = null;
	
	private TextView totalPriceView = null;
	private TextView contactNameView = null, contactPhoneView = null;
	private View changeView = null;
	private PullToRefreshView refreshView = null;

	/**
	 * Activity detail from the extras; most methods read its ways, times, places and orders lists
	 * without a null check, so it must be present.
	 */
	CouponDetail2 orderInfo = null;
	String contactName = "";
	String contactPhone = "";
	/**
	 * Holds ContactBean items; parseResponse appends to it, and the list returned by ContactSelect
	 * replaces it.
	 */
	private ArrayList contacts = new ArrayList();

	private String activityId = "";
	private LayoutInflater inflater = null;
	/**
	 * Ticket whose price drives the total; reset to null whenever way, date and place are not all
	 * set or match no order.
	 */
	GameOrder selectedTicket = null;
	String selectedWay = null;
	TimeRange selectedDate = null;
	ConfirmItemBean selectedPlace = null;
	
	/**
	 * Availability flags for the no-selection state, computed once in readIntentExtras and reused
	 * whenever a group has no filter from the other two.
	 */
	private int[] selectionFlags = null;

	boolean pendingFlag = false;
	/**
	 * Set before the order request is sent so that a second tap on submit does not post it again.
	 */
	boolean submitting = false;
	/**
	 * Passed to setResult in finish; stays 0 with a null intent unless a request-code-1 result is
	 * received.
	 */
	int resultCode = 0;
	Intent resultIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: extras before the default ticket, view lookups before binding, and
		// child views inflated before refreshAllSelections reads their counts and tags.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_main);
		inflater = getLayoutInflater();
		readIntentExtras();
		selectDefaultTicket();
		onPreLoad();
		bindData();
		requestUserInfo();
		refreshAllSelections(selectionFlags);
		updateCountButtons();
	}

	public void selectDefaultTicket() {
		// Preselects the first order and its way but no date or place, so the way shows as
		// selected while the quantity controls stay disabled.
		if (orderInfo != null && orderInfo.orders != null && orderInfo.orders.size() > 0)
		{
			this.selectedTicket = (GameOrder) orderInfo.orders.get(0);
			this.selectedWay = selectedTicket.way;
		}
	}

	public void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				orderInfo = (CouponDetail2) bundle
						.getSerializable("activityorderinfo"); //活动详情
				activityId = bundle.getString("activityid"); //活动id
				// All three filters are null and the mode argument is 0, giving the unfiltered
				// availability of every item.
				selectionFlags = OrderTypeDao.queryStatistics(this, activityId, null, null, null, orderInfo.ways, orderInfo.times, orderInfo.places, 0);
			}
		}
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		// This local variable hides the titleView field; it targets the action-bar title, while
		// the field is bound to tv_title below.
		TextView titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(R.string.activity_sign_text);

		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(this);
		view.setVisibility(View.VISIBLE);
		findViewById(R.id.ibtn_right).setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btn_submit);

		this.titleView = (TextView) findViewById(R.id.tv_title);
		this.discountView = (TextView) findViewById(R.id.tv_discount);
		originalPriceView = (TextView) findViewById(R.id.tv_originalprice);
		originalPriceView.setVisibility(View.INVISIBLE);
		this.priceView = (TextView) findViewById(R.id.tv_price);
		buyView = (TextView) findViewById(R.id.tv_buy);
		residueView = (TextView) findViewById(R.id.tv_residue);
		limitView = (TextView) findViewById(R.id.tv_limit);

		this.waysLayout = (FlowLayout) findViewById(R.id.activity_ways);
		timeContainer = (ViewGroup)findViewById(R.id.container_time);
		placeContainer = (ViewGroup)findViewById(R.id.container_place);
		this.minusButton = (ImageButton) findViewById(R.id.btn_minus);
		this.addButton = (ImageButton) findViewById(R.id.btn_add);
		numEdit = (EditText) findViewById(R.id.edt_num);
		totalPriceView = (TextView) findViewById(R.id.tv_price_total);

		contactNameView = (TextView) findViewById(R.id.tv_contact_name);
		contactPhoneView = (TextView) findViewById(R.id.tv_contact_phone);
		changeView = findViewById(R.id.tv_change);

		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		refreshView.setHeadEndber(false);
		refreshView.setFootEndber(false);
		QuantityTextWatcher textWatcher = new QuantityTextWatcher(this);
		numEdit.addTextChangedListener(textWatcher);

		minusButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		changeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// With focus disabled, the minus button does not take focus from the quantity field.
		minusButton.setFocusable(false);
		
		// On screens narrower than 720 pixels, the coupon info block gets a fixed height from a
		// dimension resource.
		if (ScreenUtils.getScreenWidth(this) < 720)
		{
			Resources res = getResources();
			ViewGroup vg = (ViewGroup)findViewById(R.id.ll_coupon_info);
			ViewGroup.LayoutParams params = vg.getLayoutParams();
			params.height = (int)res.getDimension(R.dimen.activity_info_height);
			vg.setLayoutParams(params);
		}
	}

	private double computeTotalPrice() {
		// An empty quantity field counts as 0; with no ticket the price is 0, so the total is 0.
		// Example: 3 × 25.5 gives 76.5, shown as ￥76.50.
		int count = TextUtils.isEmpty(numEdit.getText()) ? 0 : Integer.parseInt(numEdit.getText().toString());
		double price = ((selectedTicket != null) ? selectedTicket.price : 0.0);
		return count* price;
	}
	
	/**
	 * Splits endTime − currentTime in milliseconds into days, hours, minutes and seconds. Example:
	 * 90,061,000 ms is 1 day (86,400,000) with 3,661,000 left, that is 1 hour, 1 minute and 1
	 * second, giving "1天 1:01:01". Days and hours are unpadded and minutes and seconds are
	 * zero-padded. A zero or negative remainder gives "已结束".
	 */
	private String formatCountdown(long currentTime, long endTime)
	{
		long duration = endTime - currentTime;
		long extDuration = duration;
		String value = "";
		if (extDuration <= 0)
		{
			value = "已结束";
		}
		else
		{
			long days = extDuration / (1000 * 60 * 60 * 24);
			extDuration = extDuration - 1000 * days * 60 * 60 * 24;
			long hours = extDuration / (1000 * 60 * 60);
			extDuration = extDuration - 1000 * 60 * 60 * hours;
			long minutes = extDuration / (1000 * 60);
			extDuration = extDuration - 1000 * 60 * minutes;
			long seconds = extDuration / 1000;
			value = String.format("%1$s天 %2$s:%3$02d:%4$02d", days, hours, minutes, seconds);
		}
		return value;
	}
	
	public void refreshSelection()
	{
		// Nothing selected: every item is restyled from the unfiltered flags.
		if (selectedWay == null && selectedDate == null && selectedPlace == null)
		{
			refreshAllSelections(selectionFlags);
			updateCountButtons();
			findMatchingTicket();
			refreshTotalPrice();
		}
		else
		{
			// Each group is filtered by the other two selections but not its own, so its other
			// choices stay visible. The last argument (1 way, 2 date, 3 place) tells the query
			// which group to score.
			if (selectedPlace == null && selectedDate == null)
			{
				updateWayButtons(selectionFlags);
			}
			else
			{
				int[] flags = OrderTypeDao.queryStatistics(this, activityId, null, selectedDate, selectedPlace, orderInfo.ways, orderInfo.times, orderInfo.places, 1);
				updateWayButtons(flags);
			}
			if (selectedPlace == null && selectedWay == null)
			{
				updateDateItems(selectionFlags);
			}
			else
			{
				int[]flags = OrderTypeDao.queryStatistics(this, activityId, selectedWay, null, selectedPlace, orderInfo.ways, orderInfo.times, orderInfo.places, 2);
				updateDateItems(flags);
			}
			if (selectedWay == null && selectedDate == null)
			{
				updatePlaceItems(selectionFlags);
			}
			else
			{
				int[] flags = OrderTypeDao.queryStatistics(this, activityId, selectedWay, selectedDate, null, orderInfo.ways, orderInfo.times, orderInfo.places, 3);
				updatePlaceItems(flags);
			}
			// The quantity controls, ticket and total are rebuilt after every change, because the
			// ticket depends on all three selections.
			updateCountButtons();
			findMatchingTicket();
			refreshTotalPrice();
		}
	}
	
	public void updateCountButtons()
	{
		String countText = numEdit.getText().toString();
		int count = 0;
		if (!TextUtils.isEmpty(countText))
		{
			count = Integer.parseInt(countText);
		}
		if (isSelectionComplete())
		{
			// The minus button is disabled at a quantity of 1 or less, so it cannot take the count
			// below 1 once a selection is complete.
			if (count <= 1)
			{
				minusButton.setEnabled(false);
				minusButton.setImageResource(R.drawable.img_bg_jianhao1);
			}
			else
			{
				minusButton.setImageResource(R.drawable.img_bg_jianhao);
				minusButton.setEnabled(true);
			}
			numEdit.setEnabled(true);
			addButton.setEnabled(true);
			addButton.setImageResource(R.drawable.img_bg_jiahao);
		}
		else
		{
			// With an incomplete selection, the quantity field and both buttons are disabled and
			// greyed out.
			minusButton.setEnabled(false);
			minusButton.setImageResource(R.drawable.img_bg_jianhao1);
			numEdit.setEnabled(false);
			addButton.setEnabled(false);
			addButton.setImageResource(R.drawable.img_bg_jiahao1);
		}
	}
	
	public void findMatchingTicket()
	{
		if (isSelectionComplete())
		{
			GameOrder ticket = null;
			// Takes the first order whose way, shop id and exact start and end times all equal the
			// selections; with none, the ticket is cleared.
			if (orderInfo != null && orderInfo.orders.size() > 0)
			{
				for (int i = 0; i < orderInfo.orders.size(); i++)
				{
					ticket = (GameOrder) orderInfo.orders.get(i);
					if (ticket.way.equals(selectedWay) && ticket.shopId.equals(selectedPlace.shopId) && ticket.startTime == selectedDate.startTime && ticket.endTime == selectedDate.endTime)
					{
						selectedTicket = ticket;
						return;
					}
				}
			}
			selectedTicket = null;
		}
		else
		{
			selectedTicket = null;
		}
	}
	
	public boolean isSelectionComplete()
	{
		return selectedWay != null && selectedDate != null && selectedPlace != null;
	}
	
	/**
	 * Rules shared by all update methods: with a null or too-short flags array, every item is
	 * greyed out (state 2). A flag of -1 leaves the item unchanged, 0 or another negative greys it
	 * out, and a positive value makes it selectable, shown selected (state 1) when it equals the
	 * current choice and plain (state 0) otherwise.
	 */
	public void updateWayButtons(int[] flags)
	{
		int startIndex = 0;
		int count = waysLayout.getChildCount();
		TextView button;
		ItemTag tag;
		for (int i = 0; i < count; i++)
		{
			View view = waysLayout.getChildAt(i);
			button = (TextView)view.findViewById(R.id.custom_btn);
			tag = (ItemTag)button.getTag();
			// Ways start at index 0 of the flags array.
			if (flags == null || flags.length < startIndex + count || flags[startIndex + i] != -1)
			{
				if (flags == null || flags.length < startIndex+ count || flags[startIndex + i] <= 0)
				{
					tag.state = 2;
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_dialog));
					button.setTextColor(Color.parseColor("#b3b3b3"));
				}
				else
				{
					// Compares the button's visible text with selectedWay, so a way is matched by
					// its displayed name.
					if (selectedWay != null && button.getText().equals(selectedWay))
					{
						tag.state = 1;
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_btn_normal));
						button.setTextColor(Color.parseColor("#ffffff"));
					}
					else
					{
						tag.state = 0;
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
						button.setTextColor(Color.parseColor("#ff000000"));
					}
				}
			}
		}
	}
	
	public void updateDateItems(int[] flags)
	{
		// Time flags start after all ways. Example: with 2 ways and 3 times, the times use indexes
		// 2 to 4.
		int startIndex = orderInfo.ways.size();
		int count = timeContainer.getChildCount();
		View mainView;
		TextView textView;
		ItemTag tag;
		TimeRange range;
		for (int i = 0; i < count; i++)
		{
			// Child i is matched to orderInfo.times item i, which relies on bindData adding one
			// child per time in list order.
			range = (TimeRange)orderInfo.times.get(i);
			mainView = timeContainer.getChildAt(i);
			mainView = mainView.findViewById(R.id.custom_main);
			tag = (ItemTag)mainView.getTag();
			textView = (TextView)mainView.findViewById(R.id.tv_name);
			if (flags == null || flags.length < startIndex + count || flags[startIndex + i] != -1)
			{
				if (flags == null || flags.length < startIndex + count || flags[startIndex + i] <= 0)
				{
					tag.state = 2;
					mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_dialog));
					textView.setTextColor(Color.parseColor("#b3b3b3"));
				}
				else
				{
					// A time range counts as selected only when both its start and end equal those
					// of selectedDate.
					if (selectedDate != null && selectedDate.startTime == range.startTime && selectedDate.endTime == range.endTime)
					{
						tag.state = 1;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_btn_normal));
						textView.setTextColor(Color.parseColor("#ffffff"));
					}
					else
					{
						tag.state = 0;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
						textView.setTextColor(Color.parseColor("#ff000000"));
					}
				}
			}
		}
	}
	
	public void updatePlaceItems(int[] flags)
	{
		// Place flags follow all ways and times; with 2 ways and 3 times, place 0 is at index 5.
		int startIndex = orderInfo.ways.size() + orderInfo.times.size();
		int count = placeContainer.getChildCount();
		View itemView, mainView;
		TextView textView, tagView;
		ItemTag tag;
		ConfirmItemBean bean;
		for (int i = 0; i < count; i++)
		{
			itemView = placeContainer.getChildAt(i);
			bean = (ConfirmItemBean)orderInfo.places.get(i);
			mainView = itemView.findViewById(R.id.custom_main);
			tag = (ItemTag)mainView.getTag();
			textView = (TextView)mainView.findViewById(R.id.tv_name);
			tagView = (TextView)mainView.findViewById(R.id.tv_tag);
			if (flags == null || flags.length < startIndex + count || flags[startIndex + i] != -1)
			{
				if (flags == null || flags.length < startIndex + count || flags[startIndex + i] <= 0)
				{
					tag.state = 2;
					mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_dialog));
					textView.setTextColor(Color.parseColor("#b3b3b3"));
					tagView.setTextColor(Color.parseColor("#b3b3b3"));
				}
				else
				{
					// Places are matched by shopId, not by object identity.
					if (selectedPlace != null && selectedPlace.shopId.equals(bean.shopId))
					{
						tag.state = 1;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_btn_normal));
						textView.setTextColor(Color.parseColor("#ffffff"));
						tagView.setTextColor(Color.parseColor("#ffffff"));
					}
					else
					{
						tag.state = 0;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
						textView.setTextColor(Color.parseColor("#ff000000"));
						tagView.setTextColor(Color.parseColor("#ff000000"));
					}
				}
			}
		}
	}
	
	/**
	 * Applies the same flag rules to all three groups in a single pass, moving startIndex forward
	 * by each group's child count. Here the way name comes from orderInfo.ways rather than from
	 * the button text.
	 */
	public void refreshAllSelections(int[] flags)
	{
		int startIndex = 0;
		int count = waysLayout.getChildCount();
		TextView button;
		ItemTag tag;
		JoinWay way;
		for (int i = 0; i < count; i++)
		{
			way = (JoinWay)orderInfo.ways.get(i);
			View view = waysLayout.getChildAt(i);
			button = (TextView)view.findViewById(R.id.custom_btn);
			tag = (ItemTag)button.getTag();
			if (flags == null || flags.length < startIndex + count || flags[startIndex + i] != -1)
			{
				if (flags == null || flags.length < startIndex + count || flags[startIndex + i] <= 0)
				{
					tag.state = 2;
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_dialog));
					button.setTextColor(Color.parseColor("#b3b3b3"));
				}
				else
				{
					if (selectedWay != null && way.name.equals(selectedWay))
					{
						tag.state = 1;
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_btn_normal));
						button.setTextColor(Color.parseColor("#ffffff"));
					}
					else
					{
						tag.state = 0;
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
						button.setTextColor(Color.parseColor("#ff000000"));
					}
				}
			}
		}
		
		// Moves past the ways so the time flags begin right after them.
		startIndex += count;
		count = timeContainer.getChildCount();
		View mainView;
		TextView textView;
		TimeRange range;
		for (int i = 0; i < count; i++)
		{
			range = (TimeRange)orderInfo.times.get(i);
			mainView = timeContainer.getChildAt(i);
			mainView = mainView.findViewById(R.id.custom_main);
			tag = (ItemTag)mainView.getTag();
			textView = (TextView)mainView.findViewById(R.id.tv_name);
			if (flags == null || flags.length < startIndex + count || flags[startIndex + i] != -1)
			{
				if (flags == null || flags.length < startIndex + count || flags[startIndex + i] <= 0)
				{
					tag.state = 2;
					mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_dialog));
					textView.setTextColor(Color.parseColor("#b3b3b3"));
				}
				else
				{
					if (selectedDate != null && selectedDate.startTime == range.startTime && selectedDate.endTime == range.endTime)
					{
						tag.state = 1;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_btn_normal));
						textView.setTextColor(Color.parseColor("#ffffff"));
					}
					else
					{
						tag.state = 0;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
						textView.setTextColor(Color.parseColor("#ff000000"));
					}
				}
			}
		}
		
		// Moves past the times so the place flags begin after ways and times.
		startIndex += count;
		count = placeContainer.getChildCount();
		TextView tagView;
		ConfirmItemBean bean;
		for (int i = 0; i < count; i++)
		{
			bean = (ConfirmItemBean)orderInfo.places.get(i);
			mainView = placeContainer.getChildAt(i);
			mainView = mainView.findViewById(R.id.custom_main);
			tag = (ItemTag)mainView.getTag();
			textView = (TextView)mainView.findViewById(R.id.tv_name);
			tagView = (TextView)mainView.findViewById(R.id.tv_tag);
			if (flags == null || flags.length < startIndex + count || flags[startIndex + i] != -1)
			{
				if (flags == null || flags.length < startIndex + count || flags[startIndex + i] <= 0)
				{
					tag.state = 2;
					mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_dialog));
					textView.setTextColor(Color.parseColor("#b3b3b3"));
					tagView.setTextColor(Color.parseColor("#b3b3b3"));
				}
				else
				{
					if (selectedPlace != null && selectedPlace.shopId.equals(bean.shopId))
					{
						tag.state = 1;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_btn_normal));
						textView.setTextColor(Color.parseColor("#ffffff"));
						tagView.setTextColor(Color.parseColor("#ffffff"));
					}
					else
					{
						tag.state = 0;
						mainView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
						textView.setTextColor(Color.parseColor("#ff000000"));
						tagView.setTextColor(Color.parseColor("#ff000000"));
					}
				}
			}
		}
	}

	public void bindData() {
		if (orderInfo != null) {
			titleView.setText(orderInfo.title);
			discountView.setText(String.format("%s折", orderInfo.discount)); //折数
			// Shows the price range from orderInfo.price to orderInfo.money, each with two
			// decimals.
			priceView.setText(String.format("\u00A5%.2f~%.2f",	orderInfo.price,orderInfo.money)); //价格区间
			buyView.setText(String.format("%d", orderInfo.buy)); //购买人数
			// Remaining places are surplusNum minus buy.
			residueView.setText(String.format("%d", orderInfo.surplusNum - orderInfo.buy)); //剩余人数
			limitView.setText(formatCountdown(TimeCounter.getInstance().getCurrentTime(), orderInfo.endTime)); //有效时间
			// Once the end time is reached, the submit button is disabled and shows the same ended
			// text that formatCountdown gives.
			if (TimeCounter.getInstance().getCurrentTime() >= orderInfo.endTime)
			{
				submitButton.setEnabled(false);
				submitButton.setText("已结束");
			}

			// Old children are removed first so the flag indexes line up with freshly built views.
			waysLayout.removeAllViews();
			if (orderInfo.ways != null && orderInfo.ways.size() > 0)
			{
				JoinWay joinWay;
				View view;
				TextView wayText;
				int count = orderInfo.ways.size();
				ItemTag tag;
				for (int i = 0; i < count; i++)
				{
					joinWay = (JoinWay)orderInfo.ways.get(i);
					view = inflater.inflate(R.layout.custom_button, null);
					wayText = (TextView)view.findViewById(R.id.custom_btn);
					wayText.setText(joinWay.name);
					tag = new ItemTag();
					tag.position = i;
					tag.state = 0;
					// For ways, the ItemTag sits on the inner custom_btn TextView, which is where
					// updateWayButtons and refreshAllSelections read it.
					wayText.setTag(tag);
					wayText.setOnClickListener(new WayClickListener(this, wayText, joinWay));
					waysLayout.addView(view);
				}
			}
		}

		timeContainer.removeAllViews(); //有效日期
		if (orderInfo.times != null && orderInfo.times.size() > 0)
		{
			TimeRange timeRange;
			View view;
			LinearLayout linearLayout;
			TextView dateTextView, tagTextView;
			int count = orderInfo.times.size();
			Calendar start, end;
			ItemTag tag;
			String dateText;
			for (int i = 0; i < count; i++)
			{
				timeRange = (TimeRange)orderInfo.times.get(i);
				view = inflater.inflate(R.layout.custom_item, null);
				linearLayout = (LinearLayout)view.findViewById(R.id.custom_main);
				dateTextView = (TextView)linearLayout.findViewById(R.id.tv_name);
				tagTextView = (TextView)linearLayout.findViewById(R.id.tv_tag);
				// Time items have no tag line, so it is hidden.
				tagTextView.setVisibility(View.GONE);
				start = Calendar.getInstance();
				start.setTimeInMillis(timeRange.startTime);
				end = Calendar.getInstance();
				end.setTimeInMillis(timeRange.endTime);
				// Start and end on the same calendar day give "YYYY-MM-DD HH:mm~HH:mm"; otherwise
				// the end date is written out too. Calendar months count from 0, hence the +1.
				if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR) && start.get(Calendar.MONTH) == end.get(Calendar.MONTH) && start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH))
				{
					dateText = String.format("%04d-%02d-%02d %02d:%02d~%02d:%02d", start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
				}
				else
				{
					dateText = String.format("%04d-%02d-%02d %02d:%02d~%04d-%02d-%02d %02d:%02d", start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
				}
				
				dateTextView.setText(dateText);
				dateTextView.setSingleLine(true);
				dateTextView.setGravity(Gravity.CENTER);
				tag = new ItemTag();
				tag.position = i;
				tag.state = 0;
				// For time and place items, the tag sits on the custom_main LinearLayout, which is
				// the view the update methods look up.
				linearLayout.setTag(tag);
				linearLayout.setOnClickListener(new DateClickListener(this, linearLayout, dateTextView, timeRange));
				timeContainer.addView(view);
			}
		}
		
		placeContainer.removeAllViews(); //场馆信息
		if (orderInfo.places != null && orderInfo.places.size() > 0)
		{
			View view;
			LinearLayout linearLayout;
			TextView nameTextView, tagTextView;
			int count = orderInfo.places.size();
			ConfirmItemBean venueInfo;
			ItemTag tag;
			for (int i = 0; i < count; i++)
			{
				view = inflater.inflate(R.layout.custom_item, null);
				linearLayout = (LinearLayout)view.findViewById(R.id.custom_main);
				nameTextView = (TextView)linearLayout.findViewById(R.id.tv_name);
				tagTextView = (TextView)linearLayout.findViewById(R.id.tv_tag);
				venueInfo = (ConfirmItemBean)orderInfo.places.get(i);
				nameTextView.setText(venueInfo.shopName);
				// The tag line of a place shows its circle value.
				tagTextView.setText(venueInfo.circle);
				tag = new ItemTag();
				tag.position = i;
				tag.state = 0;
				linearLayout.setTag(tag);
				linearLayout.setOnClickListener(new ActivityConfirmItemClickListener(this, linearLayout, nameTextView, venueInfo));
				placeContainer.addView(view);
			}
		}
	}

	public void refreshTotalPrice()
	{
		double totalPrice = computeTotalPrice();
		totalPriceView.setText(String.format("￥%.2f", totalPrice));
	}

	/**
	 * Per-item state read and written by the update methods: 0 plain and selectable, 1 selected, 2
	 * unavailable. position is the item's index within its group.
	 */
	class ItemTag
	{
		int state;
		int position;
	}
	
	@Override
	protected LoadState parseResponse(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Expects a response_params array of objects with id, name and phone; each one becomes
			// a ContactBean appended to contacts.
			JSONArray ja = json.getJSONArray("response_params");
			int count = ja.length();
			ContactBean contactBean;
			JSONObject object;
			for (int i = 0; i < count; i++) {
				contactBean = new ContactBean();
				object = ja.getJSONObject(i);
				contactBean.setId(object.getInt("id"));
				contactBean.setName(object.getString("name"));
				contactBean.setPhone(object.getString("phone"));
				contacts.add(contactBean);
			}
			// The first contact becomes the default contact shown on screen and sent with the
			// order.
			if (contacts.size() > 0) {
				ContactBean bean = (ContactBean) contacts.get(0);
				contactName = bean.getName();
				contactPhone = bean.getPhone();
				contactNameView.setText(contactName);
				contactPhoneView.setText(contactPhone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parseResponse(data);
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
		// The current quantity is read up front; an empty field counts as 0, so tapping plus on an
		// empty field gives 1.
		int count = TextUtils.isEmpty(numEdit.getText()) ? 0 : Integer.parseInt(numEdit.getText().toString());
		switch (v.getId()) {
		case R.id.btn_submit:
			submitOrder();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.ibtn_right:
			showShareDialog();
			break;
		case R.id.btn_minus:
			count--;
			// setText fires the text watcher added in onPreLoad, so any handling of the new
			// quantity runs there.
			numEdit.setText(String.valueOf(count));
			break;
		case R.id.btn_add:
			count++;
			numEdit.setText(String.valueOf(count));
			break;
		case R.id.tv_change:
			Intent intent = new Intent();
			intent.setClass(ActivityConfirm.this, ContactSelect.class);
			// ContactSelect gets the current list and is started with request code 0, which
			// onActivityResult handles.
			intent.putParcelableArrayListExtra("list", (ArrayList) contacts);
			startActivityForResult(intent, 0);
			break;
		}
	}

	private void submitOrder()
	{
		// Checks run in order: way, date, place, contact, then a matching ticket; the first
		// failure shows its toast and nothing is sent.
		if (TextUtils.isEmpty(selectedWay)) {
			ToastUtil.showToast(this, R.string.choose_way_text);
		} else if (selectedDate == null) {
			ToastUtil.showToast(this, R.string.choose_date_text);
		} else if (selectedPlace == null) {
			ToastUtil.showToast(this, R.string.choose_place_text);
		} else if (TextUtils.isEmpty(contactName) || TextUtils.isEmpty(contactPhone)) {
			ToastUtil.showToast(this, R.string.choose_contact_text);
		} else if (selectedTicket == null) {
			ToastUtil.showToast(this, R.string.get_order_failure_text);
		} else if (!submitting) {
			submitting = true;
			showLoading();
			JSONObject object = new JSONObject();
			int count = TextUtils.isEmpty(numEdit.getText()) ? 0 : Integer.parseInt(numEdit.getText().toString());
			try {
				// Users who are not logged in are sent with uid "0"; logged-in users send their
				// stored UID, also defaulting to "0".
				if (!ParamTable.getBoolean(this, ParamKey.islogin, false))
				{
					object.put("uid", "0");
				} else {
					object.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
				}
				object.put("order_type", "2");
				object.put("number", count);
				object.put("coupon_id", activityId);
				// The order id comes from the matched ticket, so it always matches the chosen way,
				// time and venue.
				object.put("order_id", selectedTicket.orderId);
				object.put("name", contactName);
				object.put("phone", contactPhone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The quantity is passed to the response handler as well as placed in the request
			// body.
			ApiClient.getInstance().postJson(this,
					"https://api.example/pay/index/index", object,
					new ActivityConfirmResponseHandler(this, count));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// Request code 1 with result 1 keeps that result and closes this screen, so finish passes
		// it on to this activity's caller.
		if (requestCode == 1 && resultCode == 1) {
			this.resultIntent = resultIntent;
			this.resultCode = 1;
			finish();
		}
		// From ContactSelect (request 0), the returned contact replaces the shown one, and the
		// returned list replaces contacts.
		if (requestCode == 0 && resultCode == 1 && resultIntent != null) {
			ContactBean bean = resultIntent.getParcelableExtra("bean");
			if (bean != null) {
				contactName = bean.getName();
				contactNameView.setText(contactName);
				contactPhone = bean.getPhone();
				contactPhoneView.setText(contactPhone);
			}
			contacts = resultIntent.getParcelableArrayListExtra("list");
		}
	}
	
	@Override
	public void finish()
	{
		// Every close, including the back button, sets the stored result first, so the caller gets
		// 0 and null unless a request-code-1 result was saved.
		setResult(resultCode, resultIntent);
		super.finish();
	}
	
	private void showShareDialog() {
		if (orderInfo != null) {
			if (shareHelper == null) {
				shareHelper = new ShareDialog(this,
						new ConfirmDialogListener(this));
			}
			if (shareHelper != null) {
				// The share link is built from the activity id and anchored to the submit button.
				final String wapUrl = "http://web.example/web/organizer/game?id="
						+ activityId;
				shareHelper.show(submitButton, orderInfo.shareTitle, orderInfo.shareContent, orderInfo.shareImg,
						wapUrl, activityId, "game");
			}
		}
	}
	
	protected void requestUserInfo()
	{
		JSONObject object = new JSONObject();
		try {
			// Sends the stored UID, or "0" when none is saved, through the base class request.
			object.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.postRequest("http://api.example/user/phone", object);
	}
}
