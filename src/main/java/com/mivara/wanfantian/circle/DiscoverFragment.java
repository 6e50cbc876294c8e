/*
 * Shows a pull-to-refresh screen with a row of up to four topic cards and a grid of tags laid out
 * four per row. A pull on the header, or a tap on the no-data or no-network placeholder, calls
 * loadTagsAndTopics to post a request. TagListResponseHandler passes the reply text to
 * parseTagResponse, which refills tagList and topicList, saves tags via TagTable and calls
 * renderTagsAndTopics. handleRequestError then switches the placeholders and ends the refresh
 * animation. Tag clicks go through TagClickListener, and topic card clicks map to list positions
 * 0–3 through openTopic.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.TopicListAct;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.database.TagTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.FlowLayout;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView refreshView = null;
	private TextView titleView = null;
	private FlowLayout tagFlowLayout = null; // 流式布局

	private View topicHeadLayout = null;
	private View topicSecondLayout = null;
	// 话题第一个图片布局
	private View topicLayout1;
	private View topicLayout2;
	private View topicLayout3;
	private View topicLayout4;
	// 话题第一个图片
	private ImageView topicImage1;
	private ImageView topicImage2;
	private ImageView topicImage3;
	private ImageView topicImage4;

	private TextView topicTitle1;
	private TextView topicTitle2;
	private TextView topicTitle3;
	private TextView topicTitle4;

	/**
	 * tagList holds TagInfo items and topicList holds ActivityBean items, at most four.
	 * parseTagResponse clears and refills both, and renderTagsAndTopics only reads them.
	 */
	private List tagList = new ArrayList();
	private List topicList = new ArrayList();

	private LayoutInflater inflater = null;

	private ViewGroup noDataContainer;
	private ViewGroup noNetworkContainer;
	private DisplayImageOptions tagImageOptions = null;
	private DisplayImageOptions topicImageOptions = null;

	/**
	 * Replaced in onActivityCreated by the tag_vertical_space dimension in pixels.
	 */
	private int tagVerticalSpace = 10; // 垂直间隙
	/**
	 * Recomputed from the measured item width the first time tags are rendered.
	 */
	private int tagHorizontalSpace = 10;// 水平间隔
	/**
	 * Zero means not yet measured. Once set, it and tagHorizontalSpace are reused on every later
	 * refresh of this fragment instance.
	 */
	private int tagItemWidth = 0; // Item的宽度

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View contentView = inflater.inflate(R.layout.fragment_discover_main, null, false);
		titleView = (TextView) contentView.findViewById(R.id.action_bar_title);
		titleView.setText(R.string.discover_text);

		refreshView = (PullToRefreshView) contentView.findViewById(R.id.pullToRefreshView);
		refreshView.setFootEndber(false);
		refreshView.setOnHeaderRefreshListener(this);
		tagFlowLayout = (FlowLayout) contentView.findViewById(R.id.fl_tags);

		noDataContainer = (ViewGroup) contentView.findViewById(R.id.container_no_data);
		noNetworkContainer = (ViewGroup) contentView.findViewById(R.id.container_no_network);
		noDataContainer.setOnClickListener(this);
		noNetworkContainer.setOnClickListener(this);
		// Tag icons are cached on disk and in memory, and show the default avatar drawable both
		// for an empty URL and for a failed load.
		tagImageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.ico_avatar_default)
			.showImageOnFail(R.drawable.ico_avatar_default)
			.build();
		
		// Topic covers use the wide default drawable as fallback and are drawn with rounded
		// corners of radius 20 pixels.
		topicImageOptions = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.showImageForEmptyUri(R.drawable.ico_default_w720)
		.showImageOnFail(R.drawable.ico_default_w720)
		.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
		.build();

		// 更多的话题切换
		contentView.findViewById(R.id.tv_all_topic).setOnClickListener(this);

		// The topic views are looked up inside the header layout. Their visibility is set per
		// topic count in renderTagsAndTopics.
		topicHeadLayout = contentView.findViewById(R.id.ll_topic_head);
		
		topicSecondLayout = topicHeadLayout.findViewById(R.id.ll_topic_second);
		topicLayout1 = topicHeadLayout.findViewById(R.id.fl_topic_1);
		topicLayout2 = topicHeadLayout.findViewById(R.id.fl_topic_2);
		topicLayout3 = topicHeadLayout.findViewById(R.id.fl_topic_3);
		topicLayout4 = topicHeadLayout.findViewById(R.id.fl_topic_4);
        
		topicImage1 = (ImageView) topicLayout1.findViewById(R.id.iv_topic_img_1);
		topicImage2 = (ImageView) topicLayout2.findViewById(R.id.iv_topic_img_2);
		topicImage3 = (ImageView) topicLayout3.findViewById(R.id.iv_topic_img_3);
		topicImage4 = (ImageView) topicLayout4.findViewById(R.id.iv_topic_img_4);
		
		topicTitle1= (TextView) topicLayout1.findViewById(R.id.tv_topic_1);
		topicTitle2= (TextView) topicLayout2.findViewById(R.id.tv_topic_2);
		topicTitle3= (TextView) topicLayout3.findViewById(R.id.tv_topic_3);
		topicTitle4= (TextView) topicLayout4.findViewById(R.id.tv_topic_4);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here rather than in onCreateView because getResources needs the fragment attached
		// to its activity, which onActivityCreated guarantees.
		tagVerticalSpace = getResources().getDimensionPixelSize(R.dimen.tag_vertical_space);
		refreshView.startHeaderRefresh();
	}

	/**
	 * Rebuilds the tag grid from tagList and fills the topic cards from topicList. It reads
	 * tagFlowLayout's and topicImage1's current widths, so it depends on both views having been
	 * laid out by the time a response arrives.
	 */
	public void renderTagsAndTopics() {
		// Clears old tag views so a refresh replaces the grid instead of appending a second copy.
		tagFlowLayout.removeAllViews();
		int flwidth = tagFlowLayout.getWidth();
		for (int i = 0; i < tagList.size(); i++) {
			TagInfo tagInfo = (TagInfo) tagList.get(i);
			View tagItemView = inflater.inflate(R.layout.tag_grid_item, null);

			// 测量标签大小
			if (tagItemWidth == 0) {
				// measure(0, 0) passes an UNSPECIFIED spec, giving the item's natural width. Only
				// the first item is measured, and every tag is assumed to share that width. The
				// leftover width is split into three gaps between four columns, e.g. flwidth 1080
				// and item 216 give (1080 - 864) / 3 = 72.
				tagItemView.measure(0, 0);
				tagItemWidth = tagItemView.getMeasuredWidth();

				tagHorizontalSpace = (flwidth - tagItemWidth * 4) / 3;
			}

			FlowLayout.LayoutParams reparams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Indices 0, 4, 8… start a new row and the rest get the horizontal gap. With six tags,
			// row one holds 0–3 and row two holds 4–5, and the second row gets the vertical gap as
			// a top margin.
			if (i % 4 == 0) {
				// 从做开始
				reparams.newLine = true;

			} else {
				// 非首个的添加
				reparams.leftMargin = tagHorizontalSpace;
			}
			if (i >= 4) {
				reparams.topMargin = tagVerticalSpace;
			}

			TextView tvTagName = (TextView) tagItemView.findViewById(R.id.tv_name);
			ImageView imgTagImage = (ImageView) tagItemView.findViewById(R.id.iv_img);

			tvTagName.setText(tagInfo.name);
			// The tag's coin string is handed to the image loader as the icon URI.
			ImageLoader.getInstance().displayImage(tagInfo.coin, imgTagImage, tagImageOptions);
			// Each item gets its own listener carrying that item's TagInfo.
			tagItemView.setOnClickListener(new TagClickListener(this, tagInfo));
			tagFlowLayout.addView(tagItemView, reparams);
		}

		// With no topics the whole topic header is hidden, and the tag grid still renders.
		if (topicList.size() == 0) {
			topicHeadLayout.setVisibility(View.GONE);
		} else {
			topicHeadLayout.setVisibility(View.VISIBLE);
			// 渲染话题界面
			int topicCount = topicList.size();
			ActivityBean topicInfo = null;
			ViewGroup.LayoutParams params = null;
			// The first card's current width sizes every card image at a 2:1 ratio, e.g. 400 wide
			// gives 200 high. The size is only written when the layout width is zero or negative
			// (MATCH_PARENT or WRAP_CONTENT), so a width set on an earlier refresh is kept.
			int imgWidth = topicImage1.getWidth();
			// parseTagResponse caps the list at four and size zero is handled above, so counts 1–4
			// cover every list it produces.
			switch (topicCount) {
			case 4:
				topicSecondLayout.setVisibility(View.VISIBLE);
				// 第二张显示
				topicLayout2.setVisibility(View.VISIBLE);
				// 第一张显示
				topicLayout1.setVisibility(View.VISIBLE);
				topicLayout3.setVisibility(View.VISIBLE);
				topicLayout4.setVisibility(View.VISIBLE);
				//第一个对象
				topicInfo = (ActivityBean) topicList.get(0);
				topicTitle1.setText(topicInfo.name);
				params = topicImage1.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage1.setLayoutParams(params);
				}
				// The cover URL is passed through CommonUtils.appendScreenSize together with the
				// target view before loading.
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage1), topicImage1, topicImageOptions);
				topicLayout1.setOnClickListener(this);
				
				// 第二个的对象
				topicInfo = (ActivityBean) topicList.get(1);
				topicTitle2.setText(topicInfo.name);
				params = topicImage2.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage2.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage2), topicImage2, topicImageOptions);
				topicLayout2.setOnClickListener(this);
				
				// 第三个对象
				topicInfo = (ActivityBean) topicList.get(2);
				topicTitle3.setText(topicInfo.name);
				params = topicImage3.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage3.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage3), topicImage3, topicImageOptions);
				topicLayout3.setOnClickListener(this);
				
				// 第四个对象
				topicInfo = (ActivityBean) topicList.get(3);
				topicTitle4.setText(topicInfo.name);
				params = topicImage4.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage4.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage4), topicImage4, topicImageOptions);
				topicLayout4.setOnClickListener(this);
				break;
			case 3:
				topicSecondLayout.setVisibility(View.VISIBLE);
				// 第二张显示
				topicLayout2.setVisibility(View.VISIBLE);
				// 第一张显示
				topicLayout1.setVisibility(View.VISIBLE);
				// 第三张显示
				topicLayout3.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the fourth slot's space, so the third card
				// keeps the width it has in a full row.
				topicLayout4.setVisibility(View.INVISIBLE);
				// 第一个对象
				topicInfo = (ActivityBean) topicList.get(0);
				topicTitle1.setText(topicInfo.name);
				params = topicImage1.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage1.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage1), topicImage1, topicImageOptions);
				topicLayout1.setOnClickListener(this);
				
				// 第二个对象
				topicInfo = (ActivityBean) topicList.get(1);
				topicTitle2.setText(topicInfo.name);
				params = topicImage2.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage2.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage2), topicImage2, topicImageOptions);
				topicLayout2.setOnClickListener(this);
				
				// 第三个对象
				topicInfo = (ActivityBean) topicList.get(2);
				topicTitle3.setText(topicInfo.name);
				params = topicImage3.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage3.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage3), topicImage3, topicImageOptions);
				topicLayout3.setOnClickListener(this);
				break;
			case 2:
				// 第二张显示
				topicLayout2.setVisibility(View.VISIBLE);
				// 第一张显示
				topicLayout1.setVisibility(View.VISIBLE);

				// 第一个对象
				topicInfo = (ActivityBean) topicList.get(0);
				topicTitle1.setText(topicInfo.name);
				params = topicImage1.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage1.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage1), topicImage1, topicImageOptions);
				topicLayout1.setOnClickListener(this);
				// 第二个对象
				topicInfo = (ActivityBean) topicList.get(1);
				topicTitle2.setText(topicInfo.name);
				params = topicImage2.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage2.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage2), topicImage2, topicImageOptions);
				topicLayout2.setOnClickListener(this);
				// With two topics the second group is hidden entirely. The visibility of cards 3
				// and 4 is not touched in this case.
				topicSecondLayout.setVisibility(View.GONE);
				break;
			case 1:
				topicLayout1.setVisibility(View.VISIBLE);
				topicSecondLayout.setVisibility(View.GONE);
				// INVISIBLE keeps the second slot's space, so a single card keeps the same width
				// as in a pair.
				topicLayout2.setVisibility(View.INVISIBLE);
				topicInfo = (ActivityBean) topicList.get(0);
				topicTitle1.setText(topicInfo.name);
				params = topicImage1.getLayoutParams();
				if (params.width <= 0) {
					// 修改下对象的属性
					params.width = imgWidth;
					params.height = imgWidth / 2;
					topicImage1.setLayoutParams(params);
				}
				ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(topicInfo.cover, topicImage1), topicImage1, topicImageOptions);
				topicLayout1.setOnClickListener(this);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Posts a JSON body with "come" set to 2 and hands the same params object to the handler,
	 * which uses it as the cache key. put throws only for a null name or a non-finite number, so
	 * the catch is not reached here.
	 */
	private void loadTagsAndTopics() {
		JSONObject requestParams = new JSONObject();
		try {
			requestParams.put("come", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(getActivity(), "http://api.example/tag/index/list", requestParams,
				new TagListResponseHandler(this, requestParams));
	}

	/**
	 * Returns only OK or ERROR, so empty tag and topic arrays still give OK. A missing
	 * "response_params" or "tag" key, or a missing field in any tag object, throws and yields
	 * ERROR. In that case tagList may be partly refilled, TagTable is not updated and nothing is
	 * re-rendered. Topic fields use optString with "" defaults, so a topic with missing fields
	 * does not fail the parse.
	 */
	protected LoadState parseTagResponse(String content) {
		try {
			JSONObject jObj = new JSONObject(content);
			JSONObject params_obj = jObj.getJSONObject("response_params");
			JSONArray tag_arrs = params_obj.getJSONArray("tag");
			// Cleared before reading so the list holds exactly this response's tags.
			tagList.clear();

			if (tag_arrs != null && tag_arrs.length() > 0) {
				int tag_size = tag_arrs.length();
				TagInfo tagInfo;
				JSONObject tag_obj;
				for (int i = 0; i < tag_size; i++) {
					tag_obj = tag_arrs.getJSONObject(i);
					tagInfo = new TagInfo();
					tagInfo.id = tag_obj.getInt("id");
					tagInfo.coin = tag_obj.getString("coin");
					tagInfo.name = tag_obj.getString("name");
					tagInfo.cover = tag_obj.getString("cover");
					tagInfo.description = tag_obj.getString("description");
					// Every tag parsed from this response gets type 1.
					tagInfo.type = 1;
					tagList.add(tagInfo);
				}
				// 重新保存下数据表
				TagTable.saveTags(getActivity(), tagList);
			}

			// 解析专题
			JSONArray topic_arrs = JsonUtils.optJSONArray(params_obj, "topic", null);
			topicList.clear();
			ActivityBean actBean;
			if (topic_arrs != null && topic_arrs.length() > 0) {
				int t_szie = topic_arrs.length();
				// Capped at four because there are exactly four card slots.
				if (t_szie > 4) {
					t_szie = 4; // 最多显示4个
				}
				JSONObject t_obj;

				for (int i = 0; i < t_szie; i++) {
					t_obj = topic_arrs.getJSONObject(i);
					actBean = new ActivityBean();
					actBean.id = JsonUtils.optString(t_obj, "id", "");
					actBean.name = JsonUtils.optString(t_obj, "name", "");
					actBean.coin = JsonUtils.optString(t_obj, "coin", "");
					actBean.description = JsonUtils.optString(t_obj, "description", "");
					actBean.cover = JsonUtils.optString(t_obj, "cover", "");
					topicList.add(actBean);
				}
			}

			// Rendering happens here, before the handler calls handleRequestError to switch
			// visibility.
			renderTagsAndTopics();
		} catch (JSONException e) {
			return LoadState.ERROR;
		}
		return LoadState.OK;
	}
	
	
	@Override
	protected void handleRequestError(LoadState loadState,int statusCode) {
		super.handleRequestError(loadState,statusCode);
		if (LoadState.ERROR == loadState) {
			noNetworkContainer.setVisibility(View.VISIBLE);
			noDataContainer.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_DATA == loadState) {
			noDataContainer.setVisibility(View.VISIBLE);
			noNetworkContainer.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_MORE_DATA == loadState) {
			noDataContainer.setVisibility(View.GONE);
			noNetworkContainer.setVisibility(View.GONE);
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.OK == loadState) {
			noDataContainer.setVisibility(View.GONE);
			noNetworkContainer.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}else if(LoadState.LOADING == loadState){
			refreshView.setVisibility(View.GONE);
		}
	} 
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
       // A pull on the header and a tap on either placeholder reach the same reload.
       loadTagsAndTopics();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either placeholder retries the request.
		case R.id.container_no_data:
		case R.id.container_no_network:
			loadTagsAndTopics();
			break;
			// 更多的话题
		case R.id.tv_all_topic:
			// The "all topics" link opens the full topic list screen.
			Intent intent =  new Intent(getActivity(),TopicListAct.class);
			getActivity().startActivity(intent);
			break;
			//话题0
		case R.id.fl_topic_1:
			// Each card maps to its list position: card 1 → 0 through card 4 → 3.
			openTopic(0);
			break;
		case R.id.fl_topic_2:
			openTopic(1);
			break;
		case R.id.fl_topic_3:
			openTopic(2);
			break;
		case R.id.fl_topic_4:
			openTopic(3);
			break;
		default:
			break;
		}

	}
    
	/**
	 * Positions at or beyond topicList's size are ignored, so a tap on a card whose slot was not
	 * filled by the last response does nothing.
	 */
	public void openTopic(int position){
		if(position < topicList.size()){
			ActivityBean activityBean = (ActivityBean) topicList.get(position);
			ActivityNavigator.startTopicDetail(getActivity(), activityBean);
		}
	}
}
