/*
 * Handles the home init response, which sets up the top-right icon and the default search text. On
 * a failed request or unparsable JSON the icon is hidden. On success the icon is shown with a
 * click listener and an image only when webView_show equals 1. The default search string is both
 * stored in the parameter table and shown in the fragment's search field.
 */
package com.mivara.wanfantian.circle;

import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.JsonUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class  HomeInitCallback extends com.loopj.android.http.TextHttpResponseHandler {

    final HomeFragment fragment;

    HomeInitCallback(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onFailure( int i, Header aheader[], String s, Throwable throwable) {
        fragment.rightIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(int i, Header aheader[], String s) {
        try {
            JSONObject response = new JSONObject(s);
            JSONObject resp = response.getJSONObject("response_params");
            // All six webView fields are read with getString before the show flag is checked. If
            // any of them is missing, the catch hides the icon and the default search text is
            // neither stored nor shown.
            JSONObject webView = resp.getJSONObject("webView");
            String img = webView.getString("id");
            String img_url = webView.getString("img");
            String to_url = webView.getString("to_url");
            String title =  webView.getString("share_title");
            String share_content =  webView.getString("share_content");
            String share_img=webView.getString("share_img");
            // A missing webView_show counts as 0, which hides the icon.
            int show= JsonUtils.optInt(resp, "webView_show",0);
            if(show==1){
                fragment.rightIcon.setVisibility(View.VISIBLE);
                // Argument order matters: to_url becomes the listener's url and the id value
                // becomes its webViewId.
                fragment.rightIcon.setOnClickListener(new WebViewLinkListener(HomeInitCallback.this, to_url, img));
                ImageLoader.getInstance().displayImage(img_url,fragment.rightIcon, (new DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true).build());
            } else {
                fragment.rightIcon.setVisibility(View.INVISIBLE);
            }
            ParamTable.putString(fragment.getActivity(), ParamTable.ParamKey.defaultSearch, JsonUtils.optString(resp,"defaultSearch",""));
            // The saved value and the shown text both fall back to "" if the key is missing.
            fragment.searchView.setText(JsonUtils.optString(resp,"defaultSearch",""));

        }  catch (JSONException e) {
            fragment.rightIcon.setVisibility(View.INVISIBLE);
        }
    }
}
