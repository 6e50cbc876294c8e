/*
 * Entry points for account requests. Each request method builds a JSON body and posts it through
 * the shared ApiClient to one endpoint. A dedicated handler class then shows toasts, updates
 * stored state and calls the ResponseCallback. saveUserInfo is the common step the login and
 * register handlers take on success: it copies the profile, shop and baby data into ParamTable and
 * BabyInfoDao and binds the push client id. share sends a fire-and-forget share report, and
 * confirmLogout opens the logout confirmation.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.LoginType;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.server.CoreServer;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

	/**
	 * Outcome callback used by every handler here; statusCode is the HTTP status, and the handlers
	 * treat 0 as a network problem. A server-side rejection still arrives through onFailure with
	 * the HTTP status.
	 */
	public static interface ResponseCallback {
		void onFailure(int statusCode);
		void onSuccess(int statusCode);
	}
	
	
	/**
	 * 绑定手机
	 * @param activity
	 * @param phone
	 * @param password
	 * @param code
	 * @param action
	 * @param callback
	 */
	public static void bindPhone(final Activity activity, String phone, String password, String code,
			String action, final ResponseCallback callback) {
		// A failing put is only logged; the request is still sent with whatever fields were added.
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("password", password);
			params.put("code", code);
			// The account to bind is the stored uid, or "0" when none is stored.
			params.put("uid", ParamTable.getString(activity, ParamTable.ParamKey.UID, "0"));
			params.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The phone, password and code also go to the handler, so a status-2 reply can resend them
		// with action "unbind" through UnbindClickListener.
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/bindphone",
				params, new BindPhoneHandler(activity, callback, phone, password, code));
	}
	
	/**
	 * 注册
	 * @param activity
	 * @param phone
	 * @param password
	 * @param code
	 * @param toTab5
	 * @param callback
	 */
	public static void register(final Activity activity, String phone, String password, String code,
			final boolean toTab5, final ResponseCallback callback ) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("password", password);
			params.put("code", code);
			// The device is always sent as "android", the same as for the login requests.
			params.put("device", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/register",
				params, new RegisterHandler(activity, callback, toTab5));
	}
	
	
	/**
	 * 获取验证码
	 * @param activity
	 * @param phone
	 * @param type
	 * @param callback
	 */
	public static void getVerifyCode(final Activity activity, String phone, int type, final ResponseCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			// The int type is sent under the key check_phone and is not interpreted here.
			params.put("check_phone", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/getcode",
				params, new GetVerifyCodeHandler(activity, callback));
	}
	
	/**
	 * 本地登录
	 * @param activity
	 * @param phone
	 * @param password
	 * @param action 完成后发送广播
	 * @param callback
	 */
	public static void loginLocal(final Activity activity, String phone, String password, 
			final String action, final ResponseCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("password", password);
			// push_id is sent as the constant "0", not as the push client id; that id is bound
			// later in saveUserInfo.
			params.put("push_id", "0");
			params.put("device", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/localin",
				params, new LocalLoginHandler(activity, callback, action));
	}
	
	/**
	 * 本地登录(type为deyi)
	 * @param activity
	 * @param phone
	 * @param password
	 * @param action 完成后发送广播
	 * @param callback
	 */
	public static void loginLocalDeyi(final Activity activity, String phone, String password, 
			final String action, final ResponseCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("password", password);
			params.put("push_id", "0");
			params.put("device", "android");
			// The only body difference from loginLocal is this type field. The reply goes to
			// LocalLoginDeyiHandler, which also clears IsLocalLogin and sets result 100.
			params.put("type", "deyi");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/localin",
				params, new LocalLoginDeyiHandler(activity, callback, action));
	}
	
	/**
	 * 编辑密码
	 * @param activity
	 * @param phone
	 * @param password
	 * @param code
	 * @param toTab5
	 * @param callback
	 */
	public static void editPassword(final Activity activity, String phone, String password, String code,
			final boolean toTab5, final ResponseCallback callback ) {
		// The body has the same shape as the registration body, but it is posted to the
		// editpassword endpoint.
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("password", password);
			params.put("code", code);
			params.put("device", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/editpassword",
				params, new EditPasswordHandler(activity, callback));
	}
	
	/**
	 * 用户登录
	 * @param activity
	 * @param markid
	 * @param ac_token
	 * @param type
	 * @param action
	 * @param callback
	 */
	public static void login(final Activity activity, String markid, String ac_token,
			LoginType type, final String action, final ResponseCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("type", type);
			params.put("markid", markid);
			params.put("device", "android");
			params.put("baidu_push_id", "1000");
			params.put("token", ac_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/in",
				params, new LoginHandler(activity, callback, action));
	}
	
	/**
	 * 保存用户信息
	 * @param response
	 * 	{ token, uid, username, img, phone, sign, merchant: {}, post_num, c_num, sex, share_word,
	 *    baby_flag, baby: [{id, name, img, sex, birth}]}
	 * @param ctx
	 */
	public static void saveUserInfo(JSONObject response, Context ctx) {
		// A null response writes nothing and leaves every stored value as it was.
		if (response != null) {
			// The uid is kept in a local because it also serves below as the ParamTable key of the
			// once-per-user baby editor flag.
			String uid = JsonUtils.optString(response, "uid", "");
			ParamTable.putString(ctx, ParamTable.ParamKey.UID, uid);
			ParamTable.putString(ctx, ParamTable.ParamKey.username, JsonUtils.optString(response, "username", ""));
			ParamTable.putString(ctx, ParamTable.ParamKey.access_token, JsonUtils.optString(response, "token", ""));
			ParamTable.putString(ctx, ParamTable.ParamKey.avatar, JsonUtils.optString(response, "img", ""));
        	ParamTable.putString(ctx, ParamTable.ParamKey.uphone, JsonUtils.optString(response, "phone", ""));
        	ParamTable.putString(ctx, ParamTable.ParamKey.userSign, JsonUtils.optString(response, "sign", ""));
        	ParamTable.putInt(ctx, ParamTable.ParamKey.post_num, JsonUtils.optInt(response, "post_num", 0));
        	ParamTable.putInt(ctx, ParamTable.ParamKey.c_num, JsonUtils.optInt(response, "c_num", 0));
        	ParamTable.putInt(ctx, ParamTable.ParamKey.sex, JsonUtils.optInt(response, "sex", 0));
        	ParamTable.putString(ctx, ParamTable.ParamKey.share_word, JsonUtils.optString(response, "share_word", ""));
    		// Event type 8 is posted after the profile fields are written but before the shop and
    		// baby data, so listeners can read the new profile then but maybe not the babies.
    		EventBus.getDefault().post(new BaseEvent().setEventType(8));
        	// 店铺信息
        	JSONObject merchant = JsonUtils.optJSONObject(response, "merchant", null);
        	// Shop fields are written only when merchant is present; otherwise previously stored
        	// shop values remain.
        	if (merchant != null) {
        		ParamTable.putString(ctx, ParamTable.ParamKey.shop_id, JsonUtils.optString(merchant, "shop_id", ""));
            	ParamTable.putString(ctx, ParamTable.ParamKey.shop_name, JsonUtils.optString(merchant, "shop_name", ""));
            	ParamTable.putString(ctx, ParamTable.ParamKey.organizer_id, JsonUtils.optString(merchant, "organizer_id", ""));
            	ParamTable.putString(ctx, ParamTable.ParamKey.organizer_name, JsonUtils.optString(merchant, "organizer_name", ""));
        	}
        	// 宝宝信息
        	ParamTable.putInt(ctx, ParamTable.ParamKey.baby_flag, JsonUtils.optInt(response, "baby_flag", 0));
        	JSONArray baby = JsonUtils.optJSONArray(response, "baby", null);
        	try {
        		// A non-empty list replaces the stored babies through saveBabyList. A missing or
        		// empty list deletes every stored baby instead.
        		if (baby != null && baby.length() > 0) {
                	// 非空时保存
                	List<BabyInfo> babyList = new ArrayList<BabyInfo>();
                	for (int i = 0; i < baby.length(); i++) {
                		BabyInfo info = new BabyInfo();
                		JSONObject object = baby.getJSONObject(i);
                		info.babyId = JsonUtils.optString(object, "id", "");
                		info.name = JsonUtils.optString(object, "name", "");
                		info.avatar = JsonUtils.optString(object, "img", "");
                		// A baby's sex defaults to 1, while the user's sex above defaults to 0.
                		info.sex = JsonUtils.optInt(object, "sex", 1);
                		// birth arrives in seconds and is stored in milliseconds; for example,
                		// 1500000000 becomes 1500000000000, and a missing value stays 0.
                		info.birth = JsonUtils.optLong(object, "birth", 0) * 1000L;
                		babyList.add(info);
                	}
                	BabyInfoDao.saveBabyList(ctx, babyList);
				} else {
					// 删除本地数据
					BabyInfoDao.deleteAllBabies(ctx);
					// 每个用户仅自动跳入修改一次
					if (!ParamTable.getBoolean(ctx, uid, false)) {
						// Starting the editor does not wait for it; the flag is written right
						// after, so a repeated login skips the editor even if it was left
						// unfinished.
						ActivityNavigator.startEditBabyInfo(ctx, 1, null);
						ParamTable.putBoolean(ctx, uid, true);
					}
				}
            	
            	// 绑定推送clientid
            	CoreServer.bindCidAliasFrom(ctx, PushManager.getInstance().getClientid(ctx));
			} catch (JSONException e) {
				// A malformed baby entry ends the loop before saveBabyList and also skips the push
				// client id binding, since both sit inside this try.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 分享
	 * @param ctx
	 * @param share_id
	 * @param type
	 * @param share_app
	 */
	public static void share(Context ctx, String share_id, String type, int share_app) {
		// params stays null for a user who is not logged in, and that null is passed on to
		// postJson.
		JSONObject params = null;
		boolean isLogin = ParamTable.getBoolean(ctx, ParamTable.ParamKey.islogin, false);
		if (isLogin) {
			try {
				params = new JSONObject();
				String uid = ParamTable.getString(ctx, ParamTable.ParamKey.UID, "0");
				params.put("uid", uid);
				params.put("type", type);
				params.put("share_id", share_id);
				params.put("share_app", share_app);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// EmptyShareHandler discards both outcomes, so callers get no feedback on the share
		// report.
		ApiClient.getInstance().postJson(ctx, "http://app.example/application/index/share",
				params, new EmptyShareHandler());
	}
	
	public static void confirmLogout(final Activity activity, String message, final boolean finishAfter) {
		// A null activity shows no dialog and sends no request.
		if (activity != null) {
			// The logout request starts only when the user presses the dialog's confirm button.
			DialogInterface.OnClickListener listener = new LogoutClickListener(activity, finishAfter);
			DialogUtils.showConfirm(activity, message, listener);
		}
	}
	
}
