/*
 * Drives the home screen: a pull-to-refresh coupon list with a header holding a banner pager and a
 * row of hot tags. Each resume requests init data for the top-right icon and search hint.
 * loadCoupons requests a page, and CouponLoadCallback hands the body to parseCoupons, whose
 * LoadState then drives handleRequestError to switch between the list, empty and error views. The
 * field page is shared state: a header refresh resets it to 1, a footer refresh increments it, and
 * an error decrements it.
 */
package com.mivara.wanfantian.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.location.BDLocation;
import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.CouponDetailExActivity;
import com.mivara.wanfantian.activity.MySearch;
import com.mivara.wanfantian.activity.TagListAct;
import com.mivara.wanfantian.adapter.BannerPagerAdapter;
import com.mivara.wanfantian.adapter.SpecialOfferAdapter;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.bean.BannerItem;
import com.mivara.wanfantian.bean.CouponItem;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.server.CoreServer;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DataCache;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.LocationHelper;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.FlowIndicator;
import com.mivara.wanfantian.widget.HeadViewPager;
import com.mivara.wanfantian.widget.HotTagView;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, list item taps, location results, tag taps and both pull
 * directions of the refresh view.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LocationHelper.LocationCallback, HotTagView.TagClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    LayoutInflater inflater;
    private SpecialOfferAdapter couponAdapter;
    private BannerPagerAdapter bannerAdapter;

    private View headerView,  noDataView,  networkErrorView;
    /**
     * Current coupon page, starting at 1. Only when it equals 1 does parseCoupons clear the
     * adapter and attach the header and adapter.
     */
    private int page = 1;
    HeadViewPager  headPager;
    ImageLoader imageLoader;
  ImageView rightIcon ;
    FlowIndicator indicator;

    TextView  searchView;

    /**
     * Set once the header view is added to the list. While set, item positions are shifted by one
     * and tag data is applied.
     */
    boolean headerAdded = false;

    /**
     * Banner index last selected, written by BannerPageListener and read by PageHandler.
     */
    public int currentPage;

    private HotTagView tagView = null;
    private Handler handler = new PageHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null,false);
        listView = (ListView)view.findViewById(R.id.listView1);
        // Each call inflates a new ListView without a header, so the flag must start false or
        // parseCoupons would never add the header to it.
        headerAdded = false;
        refreshView = (PullToRefreshView)view.findViewById(R.id.pullToRefreshView);
        View settingEntry = view.findViewById(R.id.tv_city);
        settingEntry.setVisibility(View.VISIBLE);
        // The city entry is forced visible and opens the settings screen.
        settingEntry.setOnClickListener(new SettingEntryListener(this));
        rightIcon = (ImageView)view.findViewById(R.id.ibtn_right1);
        listView.setOnItemClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        noDataView = view.findViewById(R.id.container_no_data);
        networkErrorView  = view.findViewById(R.id.container_no_network);
        searchView  =(TextView)view.findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
        // Tapping either the empty view or the error view starts a header refresh through onClick.
        noDataView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        return view;


    }
    @Override
    public void onResume() {
        super.onResume();

        // Init data is requested on every resume, so the icon and search hint are refreshed each
        // time the fragment comes back.
        loadHomeData();

        // Binds the push client id for this activity on every resume.
        CoreServer.bindCidAliasFrom(getActivity(), PushManager.getInstance().getClientid(getActivity()));

    }

    private void loadHomeData(){
        ApiClient.getInstance().postEncrypted(getActivity(), "http://api.example/application/index/init", new HomeInitCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the location callback added in onActivityCreated, so location results stop
        // reaching this fragment once its views are gone.
        LocationHelper.getInstance(getActivity()).removeCallback(this);
    }

    /**
     * Runs after onCreateView, so refreshView and listView already exist when the refresh and the
     * cached parse below use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        couponAdapter = new SpecialOfferAdapter(getActivity());
        // The header is only inflated here; parseCoupons attaches it to the list when page 1
        // arrives.
        headerView = inflater.inflate( R.layout.specialoffers_list_top, null);
        tagView = (HotTagView)headerView.findViewById(R.id.ll_tag);
        tagView.setOnTagClick(this);
        bannerAdapter = new BannerPagerAdapter(getActivity());
        indicator = (FlowIndicator)headerView.findViewById(R.id.indicator);
        headPager  = (HeadViewPager)headerView.findViewById(R.id.viewpager);
        ViewGroup.LayoutParams params = headPager.getLayoutParams();
        // The banner fills the screen width at half that height, so a 1080 pixel wide screen gives
        // 1080 by 540. Without layout params the inflated size is kept.
        if(params!=null){
            params.width= ScreenUtils.getScreenWidth(getActivity());
            params.height= ScreenUtils.getScreenWidth(getActivity())/2;
            headPager.setLayoutParams(params);
        }
        headPager.setAdapter(bannerAdapter);
        headPager.setOnPageChangeListener(new BannerPageListener(this));
        refreshView.headerRefreshing();
        LocationHelper.getInstance(getActivity()).addCallback(this);

        // show the cached first page until fresh data arrives
        JSONObject params1 = new JSONObject();
        try {
            params1.put("page", page);
            params1.put("uid", ParamTable.getString(getActivity(),ParamTable.ParamKey.UID, "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
      // The cache key is the URL plus {"page":1,"uid":...}, as loadCoupons sends and
      // CouponLoadCallback saves it.
      String json =   DataCache.getInstance(getActivity()).loadCache("http://api.example/coupon", params1);
        // With no cache entry nothing is parsed here, and the list stays empty until a coupon
        // response arrives.
        if(json !=null){
            LoadState result =  parseCoupons(json);
            // A cache hit is reported with a 200 status, so it goes through the same view handling
            // as a live success.
            handleRequestError(result,HttpStatus.SC_OK);
        }


    }


    /**
     * Requests the page held in page for the stored user id, which defaults to "0" when none is
     * saved. The same parameter object goes to CouponLoadCallback, so the response is cached under
     * it.
     */
    private void loadCoupons(){
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);

            params.put("uid", ParamTable.getString(getActivity(),ParamTable.ParamKey.UID, "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postJson(getActivity(), "http://api.example/coupon", params, new CouponLoadCallback(this, params));
    }

   /**
    * Parses a coupon response into coupons, banners and tags, applies them to the views, and
    * returns the state for handleRequestError. Coupons are appended to the adapter, so successive
    * pages accumulate; page 1 clears the adapter first. A JSONException, including a missing key
    * in any coupon or tag, stops parsing at that point, and the state is then derived from what
    * the adapter already holds.
    */
   protected  LoadState parseCoupons( String json){

       List<CouponItem> coupons =new ArrayList<CouponItem>();
               LoadState result;
               try {
                   JSONObject items = new JSONObject(json);
                    JSONObject resp = items.getJSONObject("response_params");
                   JSONArray couponsJa = resp.getJSONArray("list");
                   int couponLength =  couponsJa.length();
                   for(int i=0;i<couponLength;i++){
                       CouponItem coupon  = new CouponItem();
                       JSONObject c  =   couponsJa.getJSONObject(i);
                       coupon.id = c.getString("id");
                       coupon.tagFlag = c.getString("coupon_have");
                       // The discount label is the raw discount value with a suffix appended,
                       // while discountRate below reads the same key as an integer.
                       coupon.discount = String.format("%s折",c.getString("discount"));
                       // An empty price string gives an empty label. Otherwise the price is shown
                       // with two decimals, so 12.5 becomes ¥12.50.
                       if(TextUtils.isEmpty(c.getString("price"))){
                           coupon.price="";
                       }else{
                           coupon.price =  String.format("¥%.2f",c.getDouble("price"));
                       }

                       coupon.discountRate = c.getInt("discount");
                       coupon.imageUrl =  c.getString("cover");
                       coupon.description  =  c.getString("introduce");
                       coupon.title =  c.getString("title");
                       coupon.type =  c.getString("type");
                       // is_together defaults to 1 when absent.
                       coupon.together= JsonUtils.optInt(c,"is_together",1);
                       coupons.add(coupon);
                   }



                    //banner list
                    JSONArray maps = resp.getJSONArray("maps");
                    List<BannerItem>  banners = new ArrayList<BannerItem>();
                    int mapsLength =  maps.length();
                    // Every banner field falls back to an empty string, so a missing field never
                    // makes a banner fail to parse.
                    for(int i=0;i<mapsLength;i++){
                        JSONObject c= maps.getJSONObject(i);
                        BannerItem b =new BannerItem();
                        b.cover= JsonUtils.optString(c, "cover", "");
                        b.id = JsonUtils.optString(c, "id","");
                        b.title= JsonUtils.optString(c, "title","");
                        b.type=JsonUtils.optString(c, "type","");
                        b.cover= JsonUtils.optString(c, "cover","");

                        b.url =JsonUtils.optString(c, "url","");
                        banners.add(b);
                    }

                    // The first page resets the list: the adapter is emptied, the header is added
                    // only once, and the adapter is set after the header is in place.
                    if(page == 1){
                        couponAdapter.clear();
                        if(!headerAdded){
                        listView.addHeaderView(headerView);
                        headerAdded =true;
                        }
                        listView.setAdapter(couponAdapter);
                    }
                   // Banners are refreshed on every page response, not only the first. An empty
                   // banner list hides the pager. Otherwise the indicator count follows the banner
                   // count and the pager returns to the first banner.
                   if(banners.size()>0){
                       headPager.setVisibility(View.VISIBLE);
                       bannerAdapter.setItems(banners);
                       headPager.getMyPagerAdapter().notifyDataSetChanged();
                       indicator.setCount(banners.size());
                       headPager.setCurrentItem(0);
                   }else{
                       headPager.setVisibility(View.GONE);
                   }

                   //tag list

                   JSONArray tag = resp.getJSONArray("tag");
                     List<TagInfo>  tags = new ArrayList<TagInfo>();
                   int tagLength =tag.length();
                   for(int i=0;i<tagLength;i++){
                       JSONObject c  = tag.getJSONObject(i);
                       TagInfo tagInfo = new TagInfo();
                       tagInfo.id = c.getInt("id");
                       tagInfo.name = c.getString("name");
                       tagInfo.coin = c.getString("coin");
                       tagInfo.cover = c.getString("cover");
                       tagInfo.description =c.getString("description");
                       tags.add(tagInfo);
                   }
                   if(headerAdded)
                      tagView.setData(tags);

                   if(coupons.size()>0){
                       couponAdapter.addAll(coupons);
                       result = LoadState.OK;
                   }else{
                       // An empty page with any existing item means the end of the list;
                       // otherwise nothing is shown. The catch below uses >0 as well.
                       result =  couponAdapter.getCount()>0?  LoadState.NO_MORE_DATA  :LoadState.NO_DATA;
                   }

               } catch (JSONException e) {
                   // Malformed JSON is never reported as ERROR. With items already listed it leads
                   // to the end-of-list toast; otherwise it leads to the empty view.
                   result =   couponAdapter.getCount()>0?  LoadState.NO_MORE_DATA  :LoadState.NO_DATA;
                   e.printStackTrace();
               }

        return result;
   }




    


    /**
     * Sets which of the list, empty and error views is visible for each LoadState, after the base
     * class handling. Every state except LOADING also ends both the header and footer refresh
     * animations.
     */
    @Override
    protected void handleRequestError(LoadState result,int statusCode) {
        super.handleRequestError(result,statusCode);
        if(LoadState.ERROR == result){
            // Undoes the increment from onFooterRefresh so the next footer pull asks for the same
            // page again, and keeps page at 1 or more. A failed request for page 3 leaves page at
            // 2.
            if(page > 1){
                page--;
            }
            // A failure on any page hides the whole list, even when earlier pages were showing.
            networkErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();


        }else if(LoadState.NO_DATA == result){
            noDataView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }else if(LoadState.NO_MORE_DATA ==result){
            // Reaching the end keeps the list visible and shows a toast.
            ToastUtil .showToast(getActivity(), R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }else if(LoadState.OK == result){
            noDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();              
        }else if(LoadState.LOADING == result){
            noDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets to page 1 and clears the shown coupons before requesting them again; banners and tags
     * are refreshed by the same response.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        couponAdapter.clear();
        page=1;
        loadCoupons();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list header shifts item positions by one
        int temp =position;
        if(headerAdded){
            temp  =position-1;
        }
        CouponItem item = (CouponItem) couponAdapter.getItem(temp);
        if(item !=null){
            Intent intent =new Intent();
            // Type "1" opens a topic detail and type "4" a place detail; any other type opens the
            // coupon detail screen with the id under the "coupnid" extra.
            if(item.type.equals("1")){
                ActivityBean activityBean = new ActivityBean();
                activityBean.id = item.id;                
                ActivityNavigator.startTopicDetail(getActivity(), activityBean);
                return;
            }else if(item.type.equals("4")){

                ActivityNavigator.startPlaceDetail(getActivity(), item.id);
                return;


            }else{
                intent.setClass(getActivity(), CouponDetailExActivity.class);
                intent.putExtra("coupnid",item.id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                Intent intent =new Intent();
               intent.setClass(getActivity(), MySearch.class);
                startActivity(intent);
                break;
            case R.id.container_no_data:
            case R.id.container_no_network:
                refreshView.headerRefreshing();
                break;
        }
    }

    /**
     * Location fixes are ignored; only a location failure gets a response.
     */
    @Override
    public void onLocated(BDLocation location) {
    }

    @Override
    public void onFailure() {
        if(isResumed()){
             ToastUtil.showToast(getActivity(), R.string.location_error_text);
        }
           
    }

  
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
         // The page number goes up before the request is sent, and a failed request moves it back
         // in handleRequestError.
         page++;
         loadCoupons();
    }
    @Override
    public void onTagClick(int index) {

        // Indexes 0 to 2 open the tag at that position when one exists, index 3 opens the full tag
        // list, and any other index does nothing.
        switch (index) {
            case 0:
            case 1:
            case 2:
                TagInfo tag = tagView.getTagAt(index);
                if(tag !=null){
                    ActivityNavigator.startTagDetail(getActivity(),tag);
                }
                break;
            case 3:
                getActivity();
                startActivity(new Intent(getActivity(),TagListAct.class));
                break;
        }

    }
}
