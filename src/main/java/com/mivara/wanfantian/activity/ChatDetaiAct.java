/*
 * Shows a one-to-one chat between the logged-in user and one receiver, backed by local storage and
 * kept current through the EventBus. initData reads the user's own id, avatar and name from
 * ParamTable and the receiver's from the launching intent. onPreLoad must run after it, because
 * the title and the history query use those values; it binds the views and loads the first page of
 * up to 10 messages. Sending stores, shows and hands off a ChatBean, then saves and broadcasts a
 * matching session. Pulling down prepends older history, and bus events update a message's state
 * or append incoming messages.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.MessageAdapter;
import com.mivara.wanfantian.bean.ChatBean;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.ChatMessageDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.ChatMessageEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.NewMessageEvent;
import com.mivara.wanfantian.event.UpdateSessionEvent;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ChatMessageSender;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.PullToRefreshView.OnHeaderRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChatDetaiAct extends BaseActivity implements
		OnClickListener, CustomEventCalback , OnHeaderRefreshListener {
	
	private View backButton = null;
	private TextView titleView = null;
	private ListView listView = null;
	private Button sendButton = null;
	private EditText inputEditText = null;
	private PullToRefreshView refreshView = null;

	private MessageAdapter adapter = null;
	/**
	 * Own user id from ParamTable, 0 if unset; used as both uid and fromUid of sent messages and
	 * to filter incoming ones.
	 */
	private int uid = 0;
	private String avatar = null;
	private String username = null;
	private int receiverId = 0;
	private String receiverAvatar = "";
	private String receiverNickName = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_detail);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives events only
		// while the activity exists.
		EventBus.getDefault().register(this);
		
		initData();
		onPreLoad();
	}
	
	public void initData(){
		uid = ParamTable.getInt(this, ParamKey.UID, 0);
		avatar = ParamTable.getString(this, ParamKey.avatar, "");
		username = ParamTable.getString(this, ParamKey.username, "");
		
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, which replaces the empty-string
		// defaults of receiverAvatar and receiverNickName.
		if(null != intent){
			receiverId = intent.getIntExtra("chatReceiveId", 0);
			receiverAvatar = intent.getStringExtra("chatReceiveUserFace");
			receiverNickName = intent.getStringExtra("chatReceiveNickName");
		}
	}
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.action_bar_title);
		
		View btnUserInfo = findViewById(R.id.btn_right);
		btnUserInfo.setOnClickListener(this);
		
		titleView.setText(receiverNickName);
		
		listView = (ListView)findViewById(R.id.pull_refresh_list);
		sendButton = (Button)findViewById(R.id.message_btn_send_id);
		sendButton.setOnClickListener(this);
		inputEditText = (EditText)findViewById(R.id.message_mbedded_text_editor);
		
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		
		// 加载第一页数据
		List<ChatBean> chatBeanList = ChatMessageDao.getChatHistory(this, uid, receiverId, 0L, 10);
		// The query starts from message id 0L with a page size of 10; setSelection at count - 1
		// jumps to the last loaded row.
		if(null != chatBeanList && chatBeanList.size() > 0) {
			adapter.addAll(chatBeanList);
			listView.setSelection(listView.getCount() - 1);
		}
		
		refreshView = (PullToRefreshView)findViewById(R.id.pullToRefreshView);
		// The footer is switched off; only header refresh loads further pages.
		refreshView.setFootEndber(false);
		refreshView.setOnHeaderRefreshListener(this);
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
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			ActivityNavigator.startUserInfo(this, String.valueOf(receiverId));
			break;
		case R.id.message_btn_send_id:
			sendMessage();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送消息
	 */
	public void sendMessage(){
		String content = inputEditText.getText().toString();
		// Only exactly empty input is rejected; whitespace-only text passes TextUtils.isEmpty and
		// is sent.
		if(TextUtils.isEmpty(content)){
			ToastUtil.showToast(this, R.string.message_empty_tips);
		}else{
			// One timestamp from TimeCounter is shared by the message and the session, so both
			// record the same time.
			long time = TimeCounter.getInstance().getCurrentTime();
			
			ChatBean chatBean = new ChatBean();
			chatBean.content = content;
			chatBean.time = time;
			chatBean.uid = uid;
			chatBean.fromUid = uid;
			chatBean.fromAvatar = avatar;
			chatBean.fromName = username;
			chatBean.toUid = receiverId;
			chatBean.receiveUserFace = receiverAvatar;
			chatBean.receiveUserName = receiverNickName;
			chatBean.msgType = 1;
			chatBean.readState = 0;
			chatBean.status = 0;
			// The message is written to the local store before sendChatMessage is called, with
			// status 0; case 1 of onEventMainThread later refreshes its displayed state.
			ChatMessageDao.insertMessage(this, chatBean);
			
			adapter.add(chatBean);
			inputEditText.setText("");
			ChatMessageSender.getInstance(getApplicationContext()).sendChatMessage(chatBean);
			
			SessionBean sessionBean = new SessionBean();
			sessionBean.userId = uid;
			sessionBean.objUserId = receiverId;
			sessionBean.objUserNick = receiverNickName;
			sessionBean.unreadCount = 0;
			sessionBean.msgCount = 0;
			sessionBean.content = content;
			sessionBean.msgRid = 0L;
			sessionBean.updateTime = time;
			sessionBean.userFace = receiverAvatar;
			sessionBean.sessionType = 1;
			sessionBean.status = 0;
			// The session mirrors the last message sent (content and updateTime come from it, and
			// unreadCount is zeroed), then it is posted so UpdateSessionEvent subscribers receive
			// the same sessionBean.
			SessionTable.saveSession(getApplicationContext(), sessionBean, true);
			EventBus.getDefault().post(new UpdateSessionEvent(sessionBean));
			
			listView.smoothScrollToPosition(listView.getCount() - 1);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The msgId of the first shown message is the cursor for the next older page of 10, which
		// is inserted at position 0 above the current rows.
		ChatBean nextChatBean = (ChatBean)adapter.getItem(0);
		if(null != nextChatBean) {
			List<ChatBean> chatBeanList = ChatMessageDao.getChatHistory(this, uid, receiverId, nextChatBean.msgId, 10);
			if(null != chatBeanList && chatBeanList.size() > 0){
				adapter.insertAll(0, chatBeanList);
			}
		}
		// Called on every path, including when no older rows were found, so the header refresh
		// always completes.
		refreshView.onHeaderRefreshComplete();
	}
	
	
	@Override
	public void onEventMainThread(BaseEvent event) {
		// Event type 1 carries a ChatMessageEvent and type 4 a NewMessageEvent; the casts rely on
		// that pairing, and other types are ignored.
		switch (event.getEventType()) {
		case 1:
			// 消息状态更新
			ChatMessageEvent chatMessageEvent = (ChatMessageEvent)event;
			adapter.updateMessage(chatMessageEvent.mChatBean);
			break;
		case 4:
			// 收到新消息
			NewMessageEvent newMessageEvent = (NewMessageEvent)event;
			// Only messages from the current receiver addressed to this user are handled here;
			// their unread count is reset to 0 before the row is added.
			if(newMessageEvent.mChatBean.fromUid == receiverId
					&& newMessageEvent.mChatBean.uid == uid) {
				// 清除未读消息数
				SessionTable.resetMsgCount(this, uid, receiverId, 0);
				listView.getFirstVisiblePosition();
				// This is sampled before the add: if the last row was visible, the list follows
				// the new message, and if the user had scrolled up the position is kept. With 10
				// rows and last visible 9, 9 >= 9 holds, so it scrolls to the new row 10.
				boolean scrollToBottom = listView.getLastVisiblePosition() >= adapter.getCount() - 1;
				adapter.add(newMessageEvent.mChatBean);
				if(scrollToBottom) {
					listView.smoothScrollToPosition(adapter.getCount() - 1);
				}
			}
			break;
		default:
			break;
		}
	}
}
