/*
 * Positive-button handler for the delete confirmation. It builds a JSON request with the user id,
 * act "del" and the chosen message ids, shows a sending indicator and posts the request.
 * DeleteResponseHandler2 later reads activity and items back from this listener.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.Message2;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final MessageListAct activity;
    /**
     * The list must hold Message2 objects, because each element is cast when the id array is
     * built.
     */
    final List items;

    DeleteConfirmListener(final MessageListAct activity, final List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        JSONObject params = new JSONObject();
        try {
            // Falls back to uid "0" when no user id is stored.
            params.put("uid", ParamTable.getString(activity,
                    ParamTable.ParamKey.UID, "0"));
            params.put("act", "del");
            int count = items.size();
            JSONArray array = new JSONArray();
            for (int j = 0; j < count; j++) {
                array.put(((Message2) items.get(j)).id);
            }
            // Ids 3 and 7 become the JSON text [3,7], which is sent URL-encoded as %5B3%2C7%5D.
            params.put("id", URLEncoder.encode(array.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.showLoadingMessage(R.string.sending_msg_text);
        ApiClient.getInstance().postJson(activity,
                "http://service.example/user/message/update", params,
                new DeleteResponseHandler2(this));
    }

}
