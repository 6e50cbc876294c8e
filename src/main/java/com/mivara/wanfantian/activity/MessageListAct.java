/*
 * Shows the user's message list with pull-down reload, pull-up paging, and an edit mode for
 * marking many messages read or deleting them. onPreLoad wires the views and starts a header
 * refresh. onHeaderRefresh and onFooterRefresh set the lastMessageId cursor, then call
 * loadMessages, which posts it with the stored UID. parseResponse appends Message2 items to the
 * adapter and returns a LoadState; handleResult maps a LoadState to whether the list or the empty
 * view is shown and ends both refresh indicators. The editMode flag is shared by onClick,
 * onItemClick and onBackPressed, and decides whether a tap toggles selection or opens the
 * message's target and marks it read.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.MessageListAdapter;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.Message2;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAct extends BaseActivity implements 
	View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener {
	
	public static final String TAG = MessageListAct.class.getSimpleName();
	private View backButton = null;
	private TextView titleView = null;
	
	MessageListAdapter adapter = null;
 	/**
 	 * True while the list is in multi-select mode; only the right and cancel buttons in onClick
 	 * change it, and updateEditButtons, onItemClick and onBackPressed read it.
 	 */
 	private boolean editMode = false;
	View cancelButton = null;
	private View rightButton = null;
	CheckBox selectAllBox = null;
	private View deleteButton = null;
	private View readButton = null;

	/**
	 * Paging cursor sent as message_id: "0" asks for the first page, otherwise it holds the id of
	 * the last loaded item. Example: with 20 items whose last id is "87", a footer pull sends
	 * "87".
	 */
	private String lastMessageId = "0";
	private PullToRefreshView refreshView;
	private View noDataView;
	private ListView listView;
	
	/**
	 * Select-all state, reset to false each time edit mode is entered so the box starts unchecked.
	 */
	boolean allChecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_main);
		editMode = false;
		allChecked = false;
		// Must run after setContentView, since onPreLoad looks up every view in that layout.
		onPreLoad();
	}
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(R.string.message_text);
		
		noDataView = findViewById(R.id.container_no_data);
		
		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		// Header and footer refresh both enabled here; entering edit mode turns the header pull
		// off, and cancelling turns it on again.
		refreshView.setHeadEndber(true);
		refreshView.setFootEndber(true);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new MessageListAdapter(this);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		noDataView.setOnClickListener(this);
		
		// Starts the initial load with the same header refresh that a tap on the empty view uses.
		refreshView.startHeaderRefresh();
		
		cancelButton = findViewById(R.id.btn_canncel);
		cancelButton.setOnClickListener(this);
		
		rightButton = findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		
		selectAllBox = (CheckBox) findViewById(R.id.btn_all);
		
		int width = ScreenUtils.getScreenWidth(this);
		// On screens that ScreenUtils reports narrower than 720, the select-all box gets a left
		// padding from dimension resources; wider screens keep the layout's padding.
		if(width < 720){
			selectAllBox.setPadding(getResources().getDimensionPixelSize(R.dimen.message_top_check_padding), 0, 0, 0);
		}
		
		
		selectAllBox.setChecked(allChecked);
		selectAllBox.setOnClickListener(new SelectAllListener(this));
		
		adapter.setSelectionListener(new SelectionListener(this));
		
		deleteButton = findViewById(R.id.btn_del);
		deleteButton.setOnClickListener(this);
		
		readButton = findViewById(R.id.btn_read);
		readButton.setOnClickListener(this);
		
		// Called last, once every button has been found; editMode is false here, so the edit
		// controls are hidden and the back and right buttons are shown.
		updateEditButtons();
	}
	
	/**
	 * Callers must set lastMessageId first, as onHeaderRefresh and onFooterRefresh do. A JSON
	 * error while building the body is only printed, and the request is still sent.
	 */
	public void loadMessages(){
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
			jobj.put("message_id", lastMessageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(this, "http://api.example/user/message/index", jobj, new MessageListCallback(this));
	}
    
	@Override
	protected LoadState parseResponse(String response){
		LoadState state = LoadState.OK;
		List<Message2> items = new ArrayList<Message2>();
		try {
			JSONObject json = new JSONObject(response);
			// getJSONArray throws when response_params is missing or is not an array, which lands
			// in the catch below and is treated like an empty page.
			JSONArray array = json.getJSONArray("response_params");
			if(null != array && array.length() > 0){
				for(int i=0;i<array.length();i++){
					JSONObject temp = array.getJSONObject(i);
					Message2 e = new Message2();
					e.id = JsonUtils.optString(temp, "id", "0");
					e.message = JsonUtils.optString(temp, "message", "");
					e.title = JsonUtils.optString(temp, "title", "");
					// A missing type counts as 1 and a missing is_new counts as unread (1), so
					// such messages open the type 1 screen and are passed on by markRead.
					e.type = JsonUtils.optInt(temp, "type", 1);
					e.unread = JsonUtils.optInt(temp, "is_new", 1);
					// link_id is an object whose id, type and lid fields drive navigation in
					// onItemClick; when it is absent, the link fields keep their Message2
					// defaults.
					JSONObject linkObj = JsonUtils.optJSONObject(temp, "link_id", null);
					if(null != linkObj){
						e.linkId = JsonUtils.optString(linkObj, "id", "");
						e.linkType = JsonUtils.optString(linkObj, "type", "");
						e.linkLid = JsonUtils.optString(linkObj, "lid", "");
					}
					// The time value is scaled by 1000, so 1500 becomes 1500000; a missing value
					// stays 0.
					e.time = JsonUtils.optLong(temp, "time", 0L) * 1000L;
					items.add(e);
				}
			}
			
			if(items.size() > 0){
				adapter.addAll(items);
				state = LoadState.OK;
			}else{
				// An empty page means the end of the list when items are already shown, or an
				// empty list when none are. For example, an empty reply right after a header
				// refresh (adapter just cleared) gives NO_DATA.
				state = (adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure is reported the same way as an empty page, never as ERROR.
			state = (adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA);
		}
		
		return state;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	public void updateEditButtons() {
		if (editMode) {
			rightButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			selectAllBox.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			readButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			selectAllBox.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			readButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode, Back leaves edit mode through the cancel branch of onClick instead of
		// closing the screen.
		if(editMode){
			onClick(cancelButton);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {// 返回
			finish();
		}
			break;
		case R.id.btn_right: {
			// Entering edit mode turns off the header pull, so a pull cannot reach
			// onHeaderRefresh, which clears the adapter while the user is selecting.
			allChecked = false;
			refreshView.setHeadEndber(false);
			selectAllBox.setChecked(allChecked);
			editMode = true;
			adapter.setSelectMode(true);
			updateEditButtons();
		}
			break;
		case R.id.btn_read: {
			confirmMarkRead();
		}
			break;
		case R.id.btn_canncel: {
			editMode = false;
			refreshView.setHeadEndber(true);
			adapter.setSelectMode(editMode);
			updateEditButtons();
		}
			break;
		case R.id.btn_del: {
			confirmDelete();
		}
			break;
		case R.id.container_no_data:{
			refreshView.startHeaderRefresh();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the adapter's selection at this moment. With nothing selected it only shows a toast;
	 * otherwise the confirm dialog's listener receives that list.
	 */
	public void confirmDelete(){
		List<Message2> msgs = adapter.getSelectedItems();
		if(msgs.size() == 0){
			ToastUtil.showToast(this, R.string.choose_empty_text);
		}else{
			DeleteConfirmListener listener = new DeleteConfirmListener(this, msgs);
			DialogUtils.showConfirmDialog(this, getString(R.string.tip_text), getString(R.string.delete_msg_tips), listener);
		}
	}
	
	public void markRead(Message2 msg){
		// Skips null items and messages already read (unread 0), so opening a read message sends
		// no request.
		if(null == msg || msg.unread == 0){
			return;
		}
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
			jobj.put("act", "read");
			JSONArray msgids = new JSONArray();
			// The single id is sent as the text of a JSON array, so id "42" is posted as "[42]".
			msgids.put(Integer.valueOf(msg.id));
			jobj.put("id", msgids.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(this, "http://api.example/user/message/update", jobj, new MarkReadCallback(this, msg));
	}
	
	public void confirmMarkRead(){
		List<Message2> msgs = adapter.getSelectedItems();
		if(msgs.size() == 0){
			ToastUtil.showToast(this, R.string.choose_empty_text);
		}else{
			MarkReadConfirmListener listener = new MarkReadConfirmListener(this, msgs);
			DialogUtils.showConfirmDialog(this, getString(R.string.tip_text), getString(R.string.markread_msg_tips), listener);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Message2 item = (Message2) adapter.getItem(position);
		if(null == item){
			return;
		}
		// In edit mode a tap only toggles selection; otherwise the item's type picks a target, and
		// the message is then marked read.
		if(editMode){
			adapter.toggleSelection(item);
		}else{
			// Types 1 to 3 open a coupon detail by linkId, type 4 sends a broadcast and closes
			// this screen, and types 5 to 8 choose by linkType. Any other type opens nothing but
			// is still marked read.
			switch (item.type) {
			case 1:{
				Intent i = new Intent();
				i.setClass(this, CouponDetailActivity.class);
				i.putExtra("id", item.linkId);
				startActivity(i);
			}
				break;
			case 2:
			case 3:
				ActivityNavigator.startCouponDetail(this, item.linkId,1,null);
				break;
			case 4:{
				Intent intent = new Intent("com.mivara.wanfantian.totab1");
				sendBroadcast(intent);
				finish();
			}
				break;
			case 5:
			case 6:
			case 7:
			case 8:{
				if("coupon".equalsIgnoreCase(item.linkType)){
					Intent i = new Intent();
					i.setClass(this, CouponDetailActivity.class);
					i.putExtra("id", item.linkId);
					// rid is added only when lid is non-empty; a linkType other than coupon or
					// game opens nothing.
					if(null != item.linkLid && !TextUtils.isEmpty(item.linkLid)){
						i.putExtra("rid", item.linkLid);
					}
					startActivity(i);
				}else if("game".equalsIgnoreCase(item.linkType)){
					ActivityNavigator.startOrderDetail(this, item.linkId, item.linkLid, false);
				}
			}
				break;
			default:
				break;
			}
			
			// Runs after the navigation call, for type 4 as well, even though finish has already
			// been requested.
			markRead(item);
		}
	}

	@Override
	public void handleResult(LoadState state, int code) {
		super.handleResult(state, code);
		// ERROR hides both the list and the empty view, so neither is shown.
		if(LoadState.ERROR == state){
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.NO_DATA == state){
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.NO_MORE_DATA == state){
			ToastUtil.showToast(this, R.string.arrive_end_text);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.OK == state){
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.LOADING == state){
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A reload restarts from cursor "0" and clears the adapter first, so the empty-page check
		// in parseResponse sees zero items and reports NO_DATA.
		lastMessageId = "0";
		adapter.clear();
		loadMessages();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		int total = adapter.getCount();
		// With nothing loaded there is no cursor to page from, so the pull starts no request.
		if(total == 0){
			return;
		}
		Message2 msg = (Message2) adapter.getItem(total - 1);
		// If the last item is null, the previous cursor is reused.
		if(null != msg){
			lastMessageId = msg.id;
		}
		loadMessages();
	}
}
