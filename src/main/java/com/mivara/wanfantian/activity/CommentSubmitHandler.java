/*
 * Handles the reply to submitting a text comment on a CommentDetail screen. On status 1 it clears
 * the input and builds a CommentItem2 locally from the stored user profile and the sent text. It
 * then appends the item to the answer view, raises the reply count and schedules a refresh. Any
 * other status, a JSON error or an HTTP failure shows the same failure toast.
 */
package com.mivara.wanfantian.activity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.untils.ToastUtil;

class CommentSubmitHandler extends TextHttpResponseHandler {

    final CommentDetail detail;
    /**
     * The exact text that was sent; it becomes the local item's message.
     */
    final String comment;

    CommentSubmitHandler(CommentDetail outerThis, String cmm) {
        this.detail = outerThis;
        this.comment = cmm;
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, String response) {
        try {
            detail.dismissLoading();
            JSONObject result = new JSONObject( response ).getJSONObject( "response_params" );
            // Only 1 counts as success; the fallback value 0 passed here leads to the failure
            // branch.
            int status = JsonUtils.optInt( result, "status", 0 );
            if( status == 1 ){
                // 添加到回复集合中
                detail.commentEdit.setText( "" );
                
                // The item is built from locally stored profile values rather than from the server
                // reply.
                CommentItem2 item = new CommentItem2();
                item.uid = ParamTable.getString( detail, ParamKey.UID, "" );
                item.avatar = ParamTable.getString( detail, ParamKey.avatar, "" );
                
                // The message is stored as a JSON array of parts, here a single text part, e.g.
                // [{"t":1,"val":"hi"}].
                JSONArray children = new JSONArray();
                JSONObject item1 = new JSONObject();
                item1.put( "t", 1 );
                item1.put( "val", comment );
                children.put( item1 );
                
                item.message = children.toString();
                item.username = ParamTable.getString( detail, ParamKey.username, "" );
                item.time = TimeCounter.getInstance().getCurrentTime();
                item.avatar = ParamTable.getString( detail, ParamKey.avatar, "" );
                // pid is the only field taken from the server reply, empty when it is absent.
                item.pid = JsonUtils.optString( result, "pid", "" );
                
                // 添加到集合
                detail.answerInfoView.addComment( item );
                // The label shows the new total, e.g. 3 replies become "4".
                detail.detail.replyNumber++;
                detail.commentCountView.setText( detail.detail.replyNumber > 0 ? "" + detail.detail.replyNumber : "暂无" );
                
                detail.scheduleRefresh();
            } else {
                ToastUtil.showToast( detail, "评论失败，请稍后再试" );
            }
        } catch ( JSONException e ) {
            // A malformed body reaches here after the loading indicator was already closed.
            ToastUtil.showToast( detail, "评论失败，请稍后再试" );
        }
    }

    @Override
    public void onFailure(int i, Header[] arg1, String response, Throwable err) {
        // No response text is inspected on failure; every error gets the same toast.
        ToastUtil.showToast( detail, "评论失败，请稍后再试" );
        detail.dismissLoading();
    }
}
