/*
 * Handles the confirm button of the delete dialog by sending a delete request for the message at
 * the remembered list position, with the stored UID.
 */
package com.mivara.wanfantian.adapter;

import android.content.DialogInterface;

import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteDialogListener implements DialogInterface.OnClickListener {
    final CircleMessageAdapter adapter;
    final int position;

    DeleteDialogListener(CircleMessageAdapter _this, int _position) {
        adapter = _this;
        position = _position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        JSONObject params = new JSONObject();
        // position counts the header row, so the header offset is subtracted to reach the message
        // item.
        CircleMessage message = (CircleMessage) adapter
                .getItem(position
                        - adapter.getCircleHeaderCount(position));

        // adapter.deleting blocks overlapping deletes. It is cleared before posting and
        // DeleteMessageHandler resets it when the reply arrives; if building the params fails, it
        // is restored here.
        if (adapter.deleting && message != null) {
            try {
                adapter.deleting = false;
                params.put("mid", message.mid);
                params.put("uid", ParamTable.getString(
                        adapter.context, ParamTable.ParamKey.UID, "0"));
            } catch (JSONException e) {
                adapter.deleting = true;
                return;
            }

            ApiClient.getInstance().postJson(
                    adapter.context,
                    "http://server.example/social/sendpost/delete", params,
                    new DeleteMessageHandler(this, message));
        }
    }
}
