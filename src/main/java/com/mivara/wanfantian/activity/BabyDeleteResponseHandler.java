/*
 * Handles the server reply to a baby delete request. A status of 1 inside response_params removes
 * the baby from the local BabyInfoDao store, resets baby_flag to 0 when no babies remain, and
 * finishes the editing activity. Any other status, or a network failure, shows the delete failure
 * toast. It reaches the activity through the dialog listener that created it.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BabyDeleteResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final BabyDeleteDialogListener parent;

    BabyDeleteResponseHandler(BabyDeleteDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            // Loading is closed before parsing, so it also closes when the body is malformed and
            // the JSONException is only printed.
            parent.activity.dismissLoading();
            JSONObject jsonObject = new JSONObject(response);
            JSONObject obj = jsonObject.getJSONObject("response_params");
            if (obj.getInt("status") == 1) {
                ToastUtil.show(parent.activity, R.string.del_baby_success_text);
                // The local record is deleted only after the server reports status 1, and the list
                // is then re-read to decide the flag.
                BabyInfoDao.deleteBaby(parent.activity, parent.activity.babyInfo);
                List<BabyInfo> garr = BabyInfoDao.getBabyList(parent.activity);
                // A null list and an empty list both count as no babies left.
                if (garr == null || garr.size() == 0) {
                    ParamTable.putInt(parent.activity, ParamTable.ParamKey.baby_flag, 0);
                }
                parent.activity.finish();
            } else {
                ToastUtil.show(parent.activity, R.string.del_baby_failure_text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content,
                          Throwable error) {
        // The HTTP status code is passed to handleResult together with LoadState.ERROR, before the
        // failure toast is shown.
        parent.activity.handleResult(LoadState.ERROR, statusCode);
        ToastUtil.show(parent.activity, R.string.del_baby_failure_text);
    }
}
