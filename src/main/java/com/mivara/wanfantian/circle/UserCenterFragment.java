/*
 * Shows the signed-in user's profile page: name with a sex icon, UID, avatar, signature, post and
 * circle counts, up to three baby avatars and an unread-message label. updateViews draws all of
 * this from values stored in ParamTable and BabyInfoDao, and it runs on every onResume. A pull on
 * the header runs requestUserInfo, which posts the stored UID. UserInfoResponseHandler then saves
 * the reply, calls updateViews again and ends the refresh. Taps open other activities, and the
 * profile-edit and exit buttons send logged-out users to LoginActivity.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.EditUserInfo;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.activity.MyBabyActivity;
import com.mivara.wanfantian.activity.MyCircleActivity;
import com.mivara.wanfantian.activity.MyInfoActivity;
import com.mivara.wanfantian.activity.MyPlaymatesActivity;
import com.mivara.wanfantian.activity.MyQrcodeActivity;
import com.mivara.wanfantian.activity.OrderListActivity;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.untils.UserApi;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private TextView titleView = null;
	private View rightButton = null;

	private TextView userNameView = null;
	private TextView uidView = null;

	private ImageView avatarView = null;

	/**
	 * Package-private so that UserInfoResponseHandler can end the header refresh on this view.
	 */
	PullToRefreshView refreshView = null;

	private View orderButton = null;

	private TextView messageButton = null;

	private TextView focusButton = null;

	private TextView messageCountView = null;

	private TextView signatureView = null;

	private TextView friendInfoView = null;

	private TextView commentNumView = null;
	private TextView circleNumView = null;

	private TextView qrcodeButton = null;

	private TextView babyInfoView = null;

	private ImageView babyAvatar1;
	private ImageView babyAvatar2;
	private ImageView babyAvatar3;

	private DisplayImageOptions displayOptions;

	/**
	 * Static, so one value is shared by every instance of this fragment; updateViews only reads
	 * it.
	 */
	public static int unreadCount = 0;

	private Button exitButton = null;
	private View userInfoLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent and not attached; the fragment framework attaches the returned
		// view itself.
		View view = inflater.inflate(R.layout.user_center, null, false);
		initViews(view);
		return view;
	}

	public void initViews(View view) {
		// One options object serves the user avatar and all three baby avatars. Images are cached
		// in memory and on disk, a missing or failed URI falls back to the small default avatar,
		// and corners are rounded with a radius of 200.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ico_avater_default_small)
				.showImageOnFail(R.drawable.ico_avater_default_small).cacheOnDisk(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200)).build();
		titleView = (TextView) view.findViewById(R.id.action_bar_title);

		rightButton = view.findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);

		userNameView = (TextView) view.findViewById(R.id.tv_name);
		uidView = (TextView) view.findViewById(R.id.tv_description);

		avatarView = (ImageView) view.findViewById(R.id.iv_icon);

		refreshView = (PullToRefreshView) view
				.findViewById(R.id.pullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);

		orderButton = view.findViewById(R.id.btn_order);
		orderButton.setOnClickListener(this);

		messageButton = (TextView) view.findViewById(R.id.btn_message);
		messageButton.setOnClickListener(this);

		focusButton = (TextView) view.findViewById(R.id.btn_foc);
		focusButton.setOnClickListener(this);

		messageCountView = (TextView) view.findViewById(R.id.tv_messae_num);
		exitButton = (Button) view.findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(this);
		userInfoLayout = view.findViewById(R.id.ll_user_info);
		signatureView = (TextView) view.findViewById(R.id.tv_subject);

		friendInfoView = (TextView) view.findViewById(R.id.tv_friend_info);
		friendInfoView.setOnClickListener(this);

		qrcodeButton = (TextView) view.findViewById(R.id.btn_qrcode);
		qrcodeButton.setOnClickListener(this);

		babyInfoView = (TextView) view.findViewById(R.id.tv_baby_info);
		babyInfoView.setOnClickListener(this);

		commentNumView = (TextView) view.findViewById(R.id.tv_comment_num);
		circleNumView = (TextView) view.findViewById(R.id.tv_cirlcle_num);

		babyAvatar1 = (ImageView) view.findViewById(R.id.iv_baby_1);
		babyAvatar2 = (ImageView) view.findViewById(R.id.iv_baby_2);
		babyAvatar3 = (ImageView) view.findViewById(R.id.iv_baby_3);

		// Hidden until updateViews knows how many babies exist; INVISIBLE keeps their space so the
		// row does not shift when they appear.
		babyAvatar1.setVisibility(View.INVISIBLE);
		babyAvatar2.setVisibility(View.INVISIBLE);
		babyAvatar3.setVisibility(View.INVISIBLE);

		view.findViewById(R.id.ll_msg).setOnClickListener(this);
		view.findViewById(R.id.ll_circle).setOnClickListener(this);
		// Puts the header into its refreshing state as soon as the views are built;
		// requestUserInfo or the response handler must later end it.
		refreshView.headerRefreshing();
	}

	/**
	 * Reads only locally stored values, so it is cheap enough to run on every resume and again
	 * after each successful refresh has saved new data.
	 */
	public void updateViews() {
		
		// The button stays visible in both states; only its label changes, and onClick checks the
		// login flag again instead of trusting the label.
		exitButton.setVisibility(View.VISIBLE);
		boolean f = ParamTable.getBoolean(getActivity(),
				ParamKey.islogin, false);
		if (f) {
			exitButton.setText("退出账号");
			userInfoLayout.setVisibility(View.VISIBLE);
			userNameView.setText(ParamTable.getString(getActivity(), ParamKey.username, ""));
			//判断性别
			if(ParamTable.getInt(getActivity(), ParamKey.sex, 1) == 2){
				userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.women_icon), null);
			}else{
				userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.man_icon), null);
			}
			uidView.setText(ParamTable.getString(getActivity(), ParamKey.UID, ""));
			ImageLoader.getInstance().displayImage(ParamTable.getString(getActivity(), ParamKey.avatar, ""),
					avatarView, displayOptions);
			signatureView.setText(ParamTable.getString(getActivity(),
					ParamKey.userSign, ""));

			// Counts default to 0 when nothing is stored, so the fields show "0" rather than
			// staying blank.
			commentNumView.setText(String.format("%d",
					ParamTable.getInt(getActivity(), ParamKey.post_num, 0)));
			circleNumView.setText(String.format("%d",
					ParamTable.getInt(getActivity(), ParamKey.c_num, 0)));

			List<BabyInfo> list = BabyInfoDao.getBabyList(getActivity());

			// Avatars fill from the right: the first baby always goes in babyAvatar3. For example,
			// two babies put list[0] in babyAvatar3 and list[1] in babyAvatar2, and babyAvatar1 is
			// hidden.
			if (list != null && list.size() > 0) {
				// Four or more babies show the first three.
				switch (list.size()) {
				case 1:
					babyAvatar3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(list.get(0).avatar, babyAvatar3,
							displayOptions);
					babyAvatar2.setVisibility(View.INVISIBLE);
					babyAvatar1.setVisibility(View.INVISIBLE);
					break;
				case 2:
					babyAvatar3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(list.get(0).avatar, babyAvatar3,
							displayOptions);
					babyAvatar2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(list.get(1).avatar, babyAvatar2,
							displayOptions);
					babyAvatar1.setVisibility(View.INVISIBLE);
					break;
				// A list of three falls through to default and shares its code.
				case 3:
				default:
					babyAvatar3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(list.get(0).avatar, babyAvatar3,
							displayOptions);
					babyAvatar2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(list.get(1).avatar, babyAvatar2,
							displayOptions);
					babyAvatar1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(list.get(2).avatar, babyAvatar1,
							displayOptions);
					break;

				}
			} else {
				babyAvatar3.setVisibility(View.INVISIBLE);
				babyAvatar2.setVisibility(View.INVISIBLE);
				babyAvatar1.setVisibility(View.INVISIBLE);
			}

			// Zero or a negative count clears the label rather than showing it.
			if (unreadCount > 0) {
				messageCountView.setText(String.format("未读 %d", unreadCount));
			} else {
				messageCountView.setText("");
			}
		} else {
			// When logged out, the whole user-info block is set to GONE, so it takes no space.
			exitButton.setText("登录/注册");
			userInfoLayout.setVisibility(View.GONE);
			messageCountView.setText("");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		updateViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Editing the profile needs a login; otherwise a toast explains why and the login screen
		// opens.
		case R.id.btn_right:

			boolean f = ParamTable.getBoolean(getActivity(), ParamKey.islogin, false);

			if (f) {
				Intent intent = new Intent(getActivity(), EditUserInfo.class);
				startActivity(intent);
			} else {
				ToastUtil.showToast(getActivity(), R.string.please_login_text);
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// The login screen is opened with this same action string here and from btn_exit.
				intent.setAction("com.mivara.wanfantian.totab1");
				startActivity(intent);
			}

			break;
		case R.id.ll_msg:
			startActivity(new Intent(getActivity(), MyInfoActivity.class));
			break;
		case R.id.ll_circle:
			startActivity(new Intent(getActivity(), MyCircleActivity.class));
			break;
		case R.id.tv_baby_info:
			startActivity(new Intent(getActivity(), MyBabyActivity.class));
			break;
		case R.id.btn_order:
			startActivity(new Intent(getActivity(), OrderListActivity.class));
			break;
		case R.id.tv_friend_info:
			startActivity(new Intent(getActivity(), MyPlaymatesActivity.class));
			break;
		case R.id.btn_message:
			ActivityNavigator.startMessageList(getActivity());
			break;
		case R.id.btn_foc:
			ActivityNavigator.startCollectionList(getActivity());
			break;
		case R.id.btn_qrcode:
			startActivity(new Intent(getActivity(), MyQrcodeActivity.class));
			break;
		case R.id.btn_exit:

			// Checks the stored flag at tap time, so the button acts on the current login state
			// even if the label is stale.
			boolean islogin = ParamTable.getBoolean(getActivity(),
					ParamTable.ParamKey.islogin, false);
			if (islogin) {
				// Logout goes through UserApi's confirmation prompt rather than clearing state
				// here.
				UserApi.confirmLogout(getActivity(), "是否退出登录？", false);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setAction("com.mivara.wanfantian.totab1");
				startActivity(intent);
			}

			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Every header pull ends in requestUserInfo, which must stop the refresh on both of its
		// paths.
		requestUserInfo();
	}

	/**
	 * When logged out, no request is sent, so the header refresh ends here.
	 */
	private void requestUserInfo() {
		boolean f = ParamTable.getBoolean(getActivity(),
				ParamKey.islogin, false);
		if (f) {
			JSONObject jo = new JSONObject();
			try {
				// A missing stored UID is sent as "0"; any JSONException is only logged, and the
				// request is still sent.
				jo.put("uid",
						ParamTable.getString(getActivity(), ParamKey.UID, "0"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The handler holds this fragment, and when the reply arrives it ends the refresh,
			// saves the data and calls updateViews.
			ApiClient.getInstance().postJson(getActivity(),
					"https://app.example/user/info", jo, new UserInfoResponseHandler(this));
		} else {
			// Without this call, a logged-out pull would leave the header spinning.
			refreshView.onHeaderRefreshComplete();
		}
	}

}
