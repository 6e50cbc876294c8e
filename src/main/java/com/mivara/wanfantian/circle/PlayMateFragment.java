/*
 * Shows a paged list of friends for the current user, filtered by a status picked from the tab
 * index given to newInstance. A header pull resets to page 1 and empties the adapter, and a footer
 * pull advances the page; both then call loadFriends. loadFriends posts a JSON request whose reply
 * PlayMateResponseHandler feeds through parseFriends and then handleRequestError. parseFriends
 * appends friends to the adapter and returns a LoadState, which handleRequestError uses to roll
 * back the page and to switch between the list, the no-data view and the no-network view. The
 * shared page counter ties these calls together.
 */
package com.mivara.wanfantian.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.PlaymatesAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.FriendInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.event.LoadPlayMateEvent;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩伴列表
 */
public class PlayMateFragment extends BaseFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Empty-state views that also act as retry controls; each state in handleRequestError shows at
     * most one of them.
     */
    private View noDataView;
    private View noNetworkView;
    private ListView listView;
    private PullToRefreshView refreshView;
    /**
     * Null until onActivityCreated. parseFriends appends to it and onItemClick reads from it.
     */
    private PlaymatesAdapter adapter = null;
    /**
     * 1-based page number sent as "page". onHeaderRefresh resets it to 1, onFooterRefresh
     * increments it, and handleRequestError steps it back on ERROR or NO_MORE_DATA.
     */
    private int page = 1;
    /**
     * Chooses the status filter in loadFriends.
     */
    private int tabIndex;

    /**
     * Stores the tab under the "tab" key, which onActivityCreated reads back.
     */
    public static Fragment newInstance(int tabIndex) {
        PlayMateFragment playMateFragment = new PlayMateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tabIndex);
        playMateFragment.setArguments(bundle);
        return playMateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_list, null, false);
        noDataView = v.findViewById(R.id.container_no_data);
        noNetworkView = v.findViewById(R.id.container_no_network);
        refreshView = (PullToRefreshView) v.findViewById(R.id.pullToRefreshView);
        refreshView.setFootEndber(true);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView = (ListView) v.findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);
        noNetworkView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on arguments set by newInstance; without them getArguments() returns null here.
        tabIndex = getArguments().getInt("tab");
        adapter = new PlaymatesAdapter(getActivity(), 0);
        listView.setAdapter(adapter);
        // Runs only after the adapter is attached, because any load that follows appends to that
        // adapter.
        refreshView.startRefresh();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载信息
     */
    private void loadFriends() {

        // Builds the request body. to_uid is the stored user id ("0" if none), status follows the
        // tab (0→1, 1→2, 2→3, any other tab sends no status), and each page asks for 10 entries.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("to_uid", ParamTable.getString(getActivity(), ParamTable.ParamKey.UID, "0"));
            if (tabIndex == 0) {
                jobj.put("status", 1);

            } else if (tabIndex == 1) {
                jobj.put("status", 2);
            } else if (tabIndex == 2) {
                jobj.put("status", 3);
            }
            jobj.put("page", page);
            jobj.put("pagenum", 10);

        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whichever fields were
            // put before it.
            e.printStackTrace();
        }
        // PlayMateResponseHandler routes the reply to parseFriends and handleRequestError on this
        // fragment.
        ApiClient.getInstance().postJson(getActivity(), "http://api.example/social/friend/index", jobj, new PlayMateResponseHandler(this));
    }

    /**
     * Returns OK when the page had friends, NO_MORE_DATA when it had none but rows are already
     * shown, and NO_DATA when nothing is shown. Any exception gives NO_MORE_DATA if the adapter
     * has items, otherwise ERROR. Example: page 3 returns an empty friends array while 20 rows are
     * shown, so NO_MORE_DATA comes back and handleRequestError moves page back to 2.
     */
    protected LoadState parseFriends(String json) {
        LoadState retState = LoadState.ERROR;
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject jobj = obj.getJSONObject("response_params");
            // The three counts (each defaulting to 0) are posted before the friends are parsed.
            // They therefore go out for every reply that has response_params, even when the list
            // is empty or malformed.
            EventBus.getDefault().post(new LoadPlayMateEvent(3, JsonUtils.optInt(jobj, "friends_num", 0), JsonUtils.optInt(jobj, "concern_num", 0), JsonUtils.optInt(jobj, "concerned_num", 0)));
            // Friends reach the adapter only after the whole array parses, so one bad entry adds
            // nothing from that page.
            List<FriendInfo> list = new ArrayList<FriendInfo>();
            // A missing friends array counts as an empty page.
            JSONArray jarray = JsonUtils.optJSONArray(jobj, "friends", (JSONArray) null);
            if (jarray != null) {
                for (int i = 0; i < jarray.length(); i++) {

                    FriendInfo item = new FriendInfo();
                    JSONObject jtemp = jarray.getJSONObject(i);
                    item.uid = JsonUtils.optString(jtemp, "uid", "");
                    item.avatarUrl = JsonUtils.optString(jtemp, "img", "");
                    item.name = JsonUtils.optString(jtemp, "username", "");
                    item.description = JsonUtils.optString(jtemp, "user_detail", "");
                    item.unread = JsonUtils.optInt(jtemp, "unread", 0);
                    item.concern = JsonUtils.optInt(jtemp, "concern", 0);
                    // circles is always a list, and stays empty when user_circles is absent.
                    item.circles = new ArrayList<CircleInfo>();
                    JSONArray jCircles = JsonUtils.optJSONArray(jtemp, "user_circles", (JSONArray) null);
                    if (jCircles != null) {
                        for (int j = 0; j < jCircles.length(); j++) {
                            JSONObject jCircle = jCircles.getJSONObject(j);
                            CircleInfo circle = new CircleInfo();
                            circle.cid = JsonUtils.optString(jCircle, "cid", "");
                            circle.name = JsonUtils.optString(jCircle, "c_name", "");
                            item.circles.add(circle);
                        }
                    }
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                adapter.addAll(list);
                retState = LoadState.OK;
            } else {
                if (adapter.getCount() > 0)
                    retState = LoadState.NO_MORE_DATA;
                else
                    retState = LoadState.NO_DATA;
            }
        } catch (Exception e) {
            if (adapter.getCount() > 0)
                retState = LoadState.NO_MORE_DATA;
            else
                retState = LoadState.ERROR;
        }
        return retState;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleRequestError(LoadState state, int statusCode) {
        super.handleRequestError(state, statusCode);
        // The page > 1 guard keeps page at 1 or above, so a failed first load after a header
        // refresh leaves it at 1.
        if ((LoadState.ERROR == state || LoadState.NO_MORE_DATA == state) && page > 1) {
            page--;
        }
        // ERROR hides the list even when earlier pages are still in the adapter, leaving the
        // no-network view as the retry control.
        if (LoadState.ERROR == state) {
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_DATA == state) {
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_MORE_DATA == state) {
            ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.OK == state) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.LOADING == state) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendInfo friend = (FriendInfo) adapter.getItem(position);
        if (friend != null) {
            ActivityNavigator.startUserInfo(getActivity(), friend.uid);
        }
    }

    @Override
    public void onClick(View v) {
        // Both empty-state views retry by restarting the refresh.
        switch (v.getId()) {
            case R.id.container_no_data:
            case R.id.container_no_network:
                refreshView.startRefresh();
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting the page and emptying the adapter must come before the request, because
        // parseFriends only appends.
        page = 1;
        adapter.clear();
        loadFriends();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page advances before the request. A failed or empty page is rolled back in
        // handleRequestError, so the next footer pull asks for the same page again.
        page++;
        loadFriends();
    }


}
