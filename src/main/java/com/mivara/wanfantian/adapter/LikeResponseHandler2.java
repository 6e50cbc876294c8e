/*
 * Handles the server reply to a like or unlike request sent by CommentListAdapter.toggleLike. Both
 * callbacks first set the adapter's canLike guard back to true. On success with status 1, the
 * handler flips the item's like state and count and re-binds the list, and any message from the
 * server is shown as a toast.
 */
package com.mivara.wanfantian.adapter;

import android.text.TextUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

class LikeResponseHandler2 extends com.loopj.android.http.TextHttpResponseHandler {
    final CommentListAdapter owner;

    final PostItem item;

    LikeResponseHandler2(CommentListAdapter owner, PostItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {

        try {
            this.owner.canLike = true;

            JSONObject jsonObject = new JSONObject(response);
            JSONObject params = jsonObject.getJSONObject("response_params");

            String message = JsonUtils.optString(params, "message", "");

            int status = JsonUtils.optInt(params, "status", 0);

            // The change applies only on status 1 and mirrors the request that was sent: an
            // unliked post with 4 likes becomes liked with 5, and a liked one goes back down.
            if (status == 1) {
                if(item.isLike==0)
                {
                    item.isLike=1;
                    item.likeNumber++;
                }
                else{
                    item.isLike=0;
                    item.likeNumber--;
                }
                this.owner.notifyDataSetChanged();
            }

            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showToast(this.owner.context, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response,
                          Throwable throwable) {
        try {
            this.owner.canLike = true;

            // A failure with no body shows nothing; otherwise error_msg is shown, or "操作失败！" when
            // that key is absent.
            if (response == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject(response);

            String param = JsonUtils.optString(jsonObject, "error_msg",
                    "操作失败！");

            ToastUtil.showToast(this.owner.context, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
