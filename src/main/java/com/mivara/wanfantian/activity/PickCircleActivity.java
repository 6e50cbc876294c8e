/*
 * Lists circles for the user stored under the ParamTable UID, ten per page, and returns the
 * circles the user marks. readIntent takes the action and an optional circle under "info" to show
 * as already chosen. Header refresh clears the adapter and asks for page 1, footer refresh asks
 * for the next page, and each request posts JSON to the circle endpoint with a
 * PickCircleResponseHandler. parseResponse turns a reply into CircleInfo rows plus a LoadState,
 * and handleResult shows the list, the no-data view or the no-network view for that state. The
 * right-hand button sends every selected row back as "resultdata" with RESULT_OK.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.ChooseCircleAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Circle picker with paged loading; the intent action "com.mivara.wanfantian.mutichoose.circle"
 * turns on multi-select, any other action gives single-select.
 */
public class PickCircleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private View noNetworkView;//无网络
    private View noDataView;

    private PullToRefreshView refreshView;//刷新

    public String action = ""; // 意图
    private View backButton = null;//返回按钮
    private Button rightButton = null; //右上角按钮
    private ListView listView = null;

    /**
     * 0 until the first header refresh sets it to 1; each footer refresh adds one, so after one
     * header and two footer refreshes the request asks for page 3.
     */
    private int page = 0;
    private ChooseCircleAdapter circleAdapter = null;

    // 单选已经选中的圈子
    private CircleInfo selectedCircle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_circle);
        this.readIntent();
        onPreLoad();
    }

    public void readIntent(){
        Intent intent = getIntent();
        if(intent != null){
            // Can be null; onItemClick calls equals on the literal, so a null action gives
            // single-select.
            action = intent.getAction();
            Bundle extras = intent.getExtras();
            if(extras != null){
                // Preselected circle; parseResponse marks rows with the same cid, and
                // single-select taps replace or clear it.
                selectedCircle = (CircleInfo) extras.getSerializable("info");
            }
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();

        noDataView = findViewById(R.id.container_no_data);
        noNetworkView = findViewById(R.id.container_no_network);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);

        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        noDataView = findViewById(R.id.container_no_data);
        noDataView.setOnClickListener(this);
        noNetworkView = findViewById(R.id.container_no_network);
        noNetworkView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView1);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.search_list_divider));

        circleAdapter = new ChooseCircleAdapter(this);
        listView.setAdapter(circleAdapter);
        listView.setOnItemClickListener(this);

        // 自动获取数据
        refreshView.headerRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without setResult, so the caller gets the default cancelled result.
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_right:
                this.submitSelection();
                break;
            case R.id.container_no_data:
            // Either empty-state panel retries by starting a header refresh again.
            case R.id.container_no_network:
                refreshView.headerRefreshing();
                break;
            default:
                break;
        }
    }

    public void submitSelection(){
        List<CircleInfo> list = new ArrayList<>();
        // Walks every row loaded so far across all pages and keeps only those with the selected
        // flag.
        for(int index=0; index<circleAdapter.getCount(); index++){
            CircleInfo info = (CircleInfo) circleAdapter.getItem(index);
            if(info.selected){
                list.add(info);
            }
        }
        // 以Bundle的形式返回
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The ArrayList is Serializable, so the cast holds; with nothing marked an empty list is
        // still returned with RESULT_OK.
        bundle.putSerializable("resultdata", (Serializable) list);
        intent.putExtras(bundle);

        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets to the first page and drops old rows before the request, so parseResponse's row
        // count reflects only this reload.
        page = 1;
        circleAdapter.clear();

        this.requestCircles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CircleInfo info = (CircleInfo) circleAdapter.getItem(position);
        // 点击多选
        if("com.mivara.wanfantian.mutichoose.circle".equals(action)){
            // Multi-select just flips the tapped row's flag and leaves the others untouched.
            if(info.selected){
                info.selected = false;
            }else{
                info.selected = true;
            }
            circleAdapter.notifyDataSetChanged();
        }
        // 点击单选
        else{
            // Tapping the marked row clears it and selectedCircle; tapping another row makes it
            // selectedCircle and marks only rows whose cid equals its cid.
            if(info.selected){
                info.selected = false;
                selectedCircle = null;
            }else{
                selectedCircle = info;
                for(int index=0; index<circleAdapter.getCount(); index++){
                    CircleInfo inf = (CircleInfo) circleAdapter.getItem(index);
                    if(inf.cid.equals(info.cid)){
                        inf.selected = true;
                    }else{
                        inf.selected = false;
                    }
                }
            }
            circleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Adds one to the page number without clearing rows; the parsed page is appended to the
        // adapter.
        page = page+1;
        this.requestCircles();
    }

    private void requestCircles(){
        //page  参数
        JSONObject json = new JSONObject();
        try {
            // UID read from ParamTable with "0" as the fallback, then the page and a fixed page
            // size of 10.
            json.put("to_uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
            json.put("page", page);
            json.put("pagenum", 10);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still posted with the fields already
            // set.
            e.printStackTrace();
        }
        ApiClient.getInstance().postJson(this,
                "http://api.example/social/circle/index",
                json,
                new PickCircleResponseHandler(this)
        );
    }


    @Override
    public void handleResult(LoadState state, int index) {
        // Every finished state ends both the header and footer refresh indicators; LOADING leaves
        // them running and only shows the list.
        if (LoadState.ERROR == state) {
            //网络出错
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_DATA == state) {
            //没有数据
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_MORE_DATA == state) {
            //已经到底层
            ToastUtil.showToast(this, R.string.arrive_end_text);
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
    protected LoadState parseResponse(String response) {

        List<CircleInfo> list = new ArrayList<CircleInfo>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Rows come from the "response_params" array; a missing key or bad JSON throws and
            // lands in the catch below.
            JSONArray array = jsonObject.getJSONArray("response_params");
            for (int i = 0; i < array.length(); i++) {
                CircleInfo circle = new CircleInfo();

                JSONObject jsonArticle = array.getJSONObject(i);
                circle.img = JsonUtils.optString(jsonArticle, "img", "");      // 圈子的图片
                circle.cid = JsonUtils.optString(jsonArticle, "cid", "");      // 圈子id
                circle.name = JsonUtils.optString(jsonArticle, "c_name", "");    // 圈子名称
                circle.memberCount = JsonUtils.optInt(jsonArticle,"c_member",0);     // 圈子成员数
                circle.messageCount = JsonUtils.optInt(jsonArticle,"message_num",3);// 圈子留言数
                circle.joined = JsonUtils.optInt(jsonArticle,"is_join",1);// 是否加入
                circle.newPost = JsonUtils.optInt(jsonArticle,"new_post",0);  // 新内容数量

                // Rows are rebuilt for every page, so the preselected cid is applied again to each
                // matching row, including rows loaded later.
                if(selectedCircle != null &&
                        selectedCircle.cid.equals(circle.cid)){
                    circle.selected = true;
                }
                list.add(circle);
            }

            // Example: page 3 returning an empty array with 20 rows already loaded gives
            // NO_MORE_DATA; an empty first page after a header refresh, which cleared the adapter,
            // gives NO_DATA.
            if (list.size() > 0) {
                circleAdapter.addAll(list);
                return LoadState.OK;
            } else {
                return circleAdapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
            }
        } catch (Exception e) {

            // A parse failure counts as the end of the list when rows exist, otherwise as ERROR,
            // which shows the no-network view.
            return circleAdapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.ERROR;
        }
    }
}
