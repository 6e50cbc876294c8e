/*
 * Lists the signed-in user's contacts in a swipeable list and lets them be edited, deleted or
 * added. Each onResume empties the adapter and posts the stored uid, and BaseActivity hands the
 * reply to parseResponse, which fills the adapter. Tapping a row's front view opens
 * ContactEditActivity with that contact, a row's delete action calls back into onDelete, and the
 * submit button opens ContactAddActivity with the current list. However the screen closes, finish
 * returns the adapter's items under "list" with result code 1.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.common.lib.util.AppInfoUtil;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.ContactAdapter;
import com.mivara.wanfantian.adapter.ContactAdapter.OnDeleteListener;
import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ApiClient;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理联系人
 *
 */

public class ContactManage extends BaseActivity implements OnClickListener, OnDeleteListener
{
    /**
     * Holds the rows shown by swipeListView; it is built with this activity as its delete
     * listener, so row deletions come back through onDelete.
     */
    ContactAdapter adapter;
    SwipeListView  swipeListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_manage_activity);
        ((TextView)findViewById(R.id.action_bar_title)).setText("管理联系人");
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        swipeListView = (SwipeListView)findViewById(R.id.listView1);
        adapter = new ContactAdapter(this, this);
        swipeListView.setAdapter(adapter);
        // Front-view taps and dismissals are routed to SwipeListener below.
        swipeListView.setSwipeListViewListener(new SwipeListener());
        initSwipeList();
    }

    private void initSwipeList()
    {
        swipeListView.setSwipeMode(3);
        swipeListView.setSwipeActionLeft(0);
        // The left-open offset is the screen width minus 86 dp converted to pixels; for example, a
        // 1080 px wide screen where 86 dp becomes 258 px gives 822.
        float expandWidth = getResources().getDisplayMetrics().widthPixels - AppInfoUtil.dpToPx(86.0F, this);
        swipeListView.setOffsetLeft(expandWidth);
        // A zero animation time makes rows open and close without animation.
        swipeListView.setAnimationTime(0);
        swipeListView.setSwipeOpenOnLongPress(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Emptying before reloading means the rows shown afterwards come from the new response
        // only, including after returning from the edit or add screens.
        adapter.clear();
        loadContactList();
    }

    protected void loadContactList()
    {
        JSONObject object = new JSONObject();
        try
        {
            // The uid falls back to "0" when none is stored; a JSONException here is only printed
            // and the request is still sent.
            object.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        showLoading();
        super.postRequest("http://api.example/user/phone", object);
    }

    @Override
    protected LoadState parseResponse(String responseStr)
    {
        // If parsing fails part way, the contacts read before the failure are still added, and the
        // returned load state is left to BaseActivity's parseResponse.
        List<ContactBean> list = new ArrayList<ContactBean>();
        try
        {
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONArray arrayList = jsonObject.getJSONArray("response_params");
            int len = arrayList.length();
            for (int i = 0; i < len; i++)
            {
                ContactBean bean = new ContactBean();
                JSONObject jsonObject2 = arrayList.getJSONObject(i);
                bean.setId(jsonObject2.getInt("id"));
                bean.setName(jsonObject2.getString("name"));
                bean.setPhone(jsonObject2.getString("phone"));
                list.add(bean);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        adapter.addAll(list);
        return super.parseResponse(responseStr);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_submit:
            {
                List<ContactBean> arrayList = adapter.getItems();
                Intent intent = new Intent();
                // The cast requires getItems to return an ArrayList of Parcelable contacts; the
                // add screen receives the current list under "list".
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) arrayList);
                intent.setClass(this, ContactAddActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_back:
            {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void finish()
    {
        // Because finish is overridden, the back button and every other close path return the
        // current list with result code 1, which ContactSelect reads in onActivityResult.
        List<ContactBean> arrayList = adapter.getItems();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) arrayList);
        setResult(1, intent);
        super.finish();
    }

    private void deleteContact(ContactBean contactBean, int postion)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
            // The server identifies the contact to delete by its id together with the user's uid.
            object.put("id", contactBean.getId());
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        showLoading();
        // The row position is handed to ContactDeleteResponseHandler along with this activity, so
        // the reply handling knows which row the request was for.
        ApiClient.getInstance().postJson(this, "http://api.example/user/phone/deletephone", object,
                                         new ContactDeleteResponseHandler(this, postion));
    }

    @Override
    public void onDelete(int position, View v)
    {
        // The position indexes the adapter's data, so the bean sent for deletion is the one on the
        // swiped row.
        ContactBean bean = (ContactBean) adapter.getItem(position);
        deleteContact(bean, position);
    }

    class SwipeListener extends BaseSwipeListViewListener
    {
        @Override
        public void onClickFrontView(int position)
        {
            super.onClickFrontView(position);
            Intent intent = new Intent();
            intent.setClass(ContactManage.this, ContactEditActivity.class);
            intent.putExtra("bean", (ContactBean) adapter.getItem(position));
            startActivity(intent);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions)
        {
            // Positions arrive in descending order, so removing the highest index first keeps the
            // lower indices on the same rows; for positions {4, 1}, removing 4 leaves index 1
            // unchanged.
            for (int i : reverseSortedPositions)
            {
                adapter.removeAt(i);
            }
        }
    }
    
}
