/*
 * Handles the hot-keyword response by refilling the activity's hotList from the JSON array in
 * response_params, redrawing the hot search views, and ending the pull-to-refresh in both
 * outcomes.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MySearchKeywordsResponseHandler extends TextHttpResponseHandler {

    private final MySearch activity;

    MySearchKeywordsResponseHandler(final MySearch search) {
        this.activity = search;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String s) {
        try {
            // The list is cleared before parsing, so a malformed body leaves it empty or partly
            // filled.
            activity.hotList.clear();
            JSONObject object = new JSONObject(s);
            JSONArray array = object
                    .getJSONArray("response_params");
            for (int i = 0; i < array.length(); i++) {
                activity.hotList.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the view always reflects whatever hotList now holds.
        activity.loadHotSearch();

        activity.refreshView.onRefreshComplete();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
        activity.refreshView.onRefreshComplete();
    }
}
