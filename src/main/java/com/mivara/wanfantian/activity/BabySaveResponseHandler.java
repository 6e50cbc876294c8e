/*
 * Handles the server reply to saving the baby form, branching on activity.editAction: 1 adds a new
 * baby and any other value updates the current one. Both branches build a BabyInfo from the
 * activity's birth fields plus the name and gender captured at submit time, then save it through
 * BabyInfoDao. Adding also stores the server's baby_id, sets baby_flag, switches the activity into
 * edit mode with refreshed date and sex labels, and uploads a pending avatar. Updating keeps the
 * old id and avatar, then either uploads a pending avatar or finishes. On failure the server's
 * error message is shown when the body carries one.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BabySaveResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final EditBabyInfoAct activity;
    /**
     * The name and gender label are passed in when the handler is created and copied into the
     * saved BabyInfo.
     */
    final String babyName;
    final String gender;

    BabySaveResponseHandler(EditBabyInfoAct activity, String babyName, String gender) {
        this.activity = activity;
        this.babyName = babyName;
        this.gender = gender;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            // Loading is closed before parsing, so a malformed body still closes it.
            activity.dismissLoading();
            JSONObject jsonObject = new JSONObject(response);
            JSONObject obj = jsonObject.getJSONObject("response_params");
            if (obj.getInt("status") == 1) {
                if (activity.editAction == 1) {
                    ToastUtil.show(activity, R.string.add_baby_success_text);
                    BabyInfo baby = new BabyInfo();
                    Calendar cald = Calendar.getInstance();
                    // The activity keeps a 1-based month, so it is shifted back to Calendar's
                    // 0-based field; for example, birthMonth 3 sets Calendar month 2. The time is
                    // set to local midnight with zero milliseconds, so birth is a whole-day
                    // timestamp.
                    cald.set(activity.birthYear, activity.birthMonth - 1, activity.birthDay, 0, 0, 0);
                    cald.set(Calendar.MILLISECOND, 0);
                    baby.birth = cald.getTimeInMillis();
                    baby.name = babyName;
                    // The new id comes from the reply and defaults to "0" when baby_id is absent.
                    baby.babyId = JsonUtils.optString(obj, "baby_id", "0");
                    // Sex is 1 when the gender label equals the prince string, ignoring case; any
                    // other label gives 2.
                    baby.sex = gender.equalsIgnoreCase(activity
                            .getString(R.string.prince_text)) ? 1 : 2;
                    baby.avatar = "";
                    BabyInfoDao.saveBaby(activity, baby);
                    // baby_flag is set to 1 here, and BabyDeleteResponseHandler sets it back to 0
                    // once no babies remain.
                    ParamTable.putInt(activity,
                            ParamTable.ParamKey.baby_flag, 1);
                    activity.babyInfo = baby;
                    // With editAction at 2, a later save on this screen takes the update branch
                    // and uses the id just stored.
                    activity.editAction = 2;
                    // The birth fields are read back from the saved timestamp, so the activity's
                    // year, month and day match the stored value. birthText uses the same pattern
                    // as the date picker listener.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(activity.babyInfo.birth);
                    activity.birthYear = cal.get(Calendar.YEAR);
                    activity.birthMonth = cal.get(Calendar.MONTH) + 1;
                    activity.birthDay = cal.get(Calendar.DAY_OF_MONTH);
                    activity.birthText = String.format(
                            "%04d年%02d月%02d日", activity.birthYear,
                            activity.birthMonth, activity.birthDay);
                    if (activity.babyInfo.sex == 1) {
                        activity.sexLabel = activity
                                .getString(R.string.prince_text);
                        // The current and the original sex label both take the same value here.
                        activity.originalSexLabel = activity
                                .getString(R.string.prince_text);
                    } else {
                        activity.sexLabel = activity
                                .getString(R.string.princess_text);
                        activity.originalSexLabel = activity
                                .getString(R.string.princess_text);
                    }
                    // The avatar is uploaded only after the baby has a server id, and true tells
                    // the upload handler to finish the activity. With no bitmap, the activity
                    // stays open in edit mode.
                    if (activity.avatarBitmap != null) {
                        activity.uploadAvatar(true);
                    }
                } else {
                    BabyInfo baby = new BabyInfo();
                    Calendar cald = Calendar.getInstance();
                    cald.set(activity.birthYear, activity.birthMonth - 1, activity.birthDay, 0, 0, 0);
                    cald.set(Calendar.MILLISECOND, 0);
                    baby.birth = cald.getTimeInMillis();
                    baby.name = babyName;
                    // An update keeps the existing id and avatar url; only name, sex and birth
                    // come from the form.
                    baby.babyId = activity.babyInfo.babyId;
                    baby.sex = gender.equalsIgnoreCase(activity
                            .getString(R.string.prince_text)) ? 1 : 2;
                    baby.avatar = activity.babyInfo.avatar;
                    BabyInfoDao.saveBaby(activity, baby);
                    activity.babyInfo = baby;
                    ToastUtil.show(activity, R.string.fix_baby_success_text);
                    // With a pending bitmap the upload runs with false, so the activity is not
                    // finished on this path; without a bitmap it finishes at once.
                    if (activity.avatarBitmap != null) {
                        activity.uploadAvatar(false);
                    } else {
                        activity.finish();
                    }
                }
            } else {
                // The failure toast follows the same add or update split as the success path.
                if (activity.editAction == 1) {
                    ToastUtil.show(activity, R.string.add_baby_failure_text);
                } else {
                    ToastUtil.show(activity, R.string.fix_baby_failure_text);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content,
                          Throwable error) {
        activity.handleResult(LoadState.ERROR, statusCode);
        try {
            // The server's error_msg.message is shown when the body holds it. Any body that cannot
            // be read that way throws into the catch, which shows the add or update failure text
            // instead.
            JSONObject json = new JSONObject(content == null ? "" : content);
            JSONObject obj = json.getJSONObject("error_msg");
            ToastUtil.show(activity, obj.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
            if (activity.editAction == 1) {
                ToastUtil.show(activity, R.string.add_baby_failure_text);
            } else {
                ToastUtil.show(activity, R.string.fix_baby_failure_text);
            }
        }
    }
}
