/*
 * Binds the push client id to an alias made of the uid and the first ten characters of the access
 * token. This runs either on a worker thread through onHandleIntent with command 0, or directly
 * through the static bindCidAliasFrom. Both paths skip the bind unless the user is logged in with
 * a uid and a token of at least ten characters. After a successful bind, both save the cid and
 * alias in ParamTable so the same pair is not bound again.
 */
package com.mivara.wanfantian.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivara.wanfantian.database.ParamTable;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

public class CoreServer extends IntentService {

    public CoreServer() {
        super("CoreServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing cmd_action gives -1, which no case handles, so the intent is ignored.
            int cmd = intent.getIntExtra("cmd_action", -1);
            switch (cmd) {
                case 0:
                    String cid = intent.getStringExtra("cid");
                    bindCidAlias(cid);
                    break;
            }
        }

    }

    private void bindCidAlias(String cid) {
        JSONObject params = new JSONObject();
        boolean islogin = ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false);
        if (!islogin || TextUtils.isEmpty(cid)) {
            return;
        }

        String uid = ParamTable.getString(this, ParamTable.ParamKey.UID, "");

        if(TextUtils.isEmpty(uid))
        {
            return ;
        }

        // Both values default to an empty string, which never equals a non-empty cid, so the first
        // call with nothing saved goes on to bind.
        String lastCid = ParamTable.getString(this, ParamTable.ParamKey.LastUploadCid, "");
        String lastAlias= ParamTable.getString(this, ParamTable.ParamKey.LastUploadAlias, "");

        String access_token = ParamTable.getString(this, ParamTable.ParamKey.access_token, "");
        // The length check keeps substring(0, 10) below from throwing on short tokens.
        if(TextUtils.isEmpty(access_token) || access_token.length() < 10)
        {
            return ;
        }

        // Example: uid 42 and token 0123456789XYZ give the alias 42__0123456789.
        String alia =String.format("%s__%s", uid, access_token.substring(0, 10));

        // This compares against the full alias, the same saved state that bindCidAliasFrom uses.
        if(lastCid.equals(cid) && lastAlias.equals(alia))
        {
            return ;
        }
        // The saved pair is updated only when bindAlias reports success, so a failed bind is tried
        // again on the next call with the same values.
        if(PushManager.getInstance().bindAlias(this, alia))
        {
            ParamTable.putString(this, ParamTable.ParamKey.LastUploadCid, cid);
            ParamTable.putString(this, ParamTable.ParamKey.LastUploadAlias, alia);
        }
        return;
    }

    /**
     * Applies the same rules as bindCidAlias, but runs on the caller's thread with the given
     * context.
     */
    public static void bindCidAliasFrom(Context context, String cid) {
        if(cid != null || !TextUtils.isEmpty(cid)) {
            boolean islogin = ParamTable.getBoolean(context, ParamTable.ParamKey.islogin, false);
            if (!islogin || TextUtils.isEmpty(cid)) {
                return;
            }

            String uid = ParamTable.getString(context, ParamTable.ParamKey.UID, "");

            String access_token = ParamTable.getString(context, ParamTable.ParamKey.access_token, "");

            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(access_token) || access_token.length() < 10) {
                return;
            }

            String lastCid = ParamTable.getString(context, ParamTable.ParamKey.LastUploadCid, "");
            String lastAlias = ParamTable.getString(context, ParamTable.ParamKey.LastUploadAlias, "");

            String alia = String.format("%s__%s", uid, access_token.substring(0, 10));

            // A change in either the cid or the token prefix leads to a new bind.
            if (lastCid.equals(cid) && lastAlias.equals(alia)) {
                return;
            }

            if (PushManager.getInstance().bindAlias(context, alia)) {
                ParamTable.putString(context, ParamTable.ParamKey.LastUploadCid, cid);
                ParamTable.putString(context, ParamTable.ParamKey.LastUploadAlias, alia);
            }
        }
    }

}
