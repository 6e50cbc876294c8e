/*
 * Handles the reply to an avatar upload for the baby being edited. On status 1 it stores the
 * returned url as the baby's avatar, saves the baby locally, and shows the image through
 * ImageLoader with the activity's display options. It then finishes the activity if the
 * constructor flag asked for that. Loading is dismissed after every success callback, whether the
 * body parsed or not.
 */
package com.mivara.wanfantian.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BabyPhotoUploadResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final EditBabyInfoAct activity;
    /**
     * Set by the caller: BabySaveResponseHandler passes true after adding a baby and false after
     * updating one.
     */
    final boolean finishAfter;

    BabyPhotoUploadResponseHandler(EditBabyInfoAct activity, boolean finish) {
        this.activity = activity;
        this.finishAfter = finish;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject obj = jsonObject.getJSONObject("response_params");
            if (obj.getInt("status") == 1) {
                ToastUtil.show(activity, R.string.upload_success_text);
                // The url is read from response_params, with a default when the field is absent.
                activity.babyInfo.avatar = JsonUtils.optString(obj, "url", "");
                // The record is saved before the image is displayed, so the stored avatar is
                // already updated if the activity finishes right after.
                BabyInfoDao.saveBaby(activity, activity.babyInfo);
                ImageLoader.getInstance().displayImage(activity.babyInfo.avatar, activity.avatarView, activity.imageOptions);
                if (finishAfter)
                    activity.finish();
            } else {
                ToastUtil.show(activity, R.string.upload_failure_text);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits after the try, so loading closes for both status outcomes and for a body that
        // fails to parse.
        activity.dismissLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content,
                          Throwable error) {
        // The failure path hands the HTTP status to handleResult and shows no toast of its own.
        activity.handleResult(LoadState.ERROR, statusCode);
    }
}
