/*
 * Shows a horizontally paged image banner, one full-size ImageView per item, and routes a tap to a
 * destination picked by the item's type string. setItems swaps the list and asks the pager to
 * redraw. instantiateItem builds each page's view and returns that same view as its key, which is
 * why isViewFromObject compares by identity and destroyItem can remove the key directly. Each tap,
 * whatever its type and even if opening the page fails, ends by recording a stats event.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.CircleMessageDetailActivity;
import com.mivara.wanfantian.activity.CouponDetailActivity;
import com.mivara.wanfantian.activity.WebViewActivity;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.bean.BannerItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.AESCrypt;
import com.mivara.wanfantian.untils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播器
 * 
 */
public class BannerPagerAdapter extends PagerAdapter {

	/**
	 * Replaced by setItems. The elements must be BannerItem, since instantiateItem casts them.
	 */
	List items = new ArrayList();
	Context context;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public BannerPagerAdapter(Context context) {
		this.context = context;
		// Memory and disk caching, with one default drawable shown while loading, for an empty
		// address, and on failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w720).showImageOnLoading(R.drawable.ico_default_w720)
				.showImageOnFail(R.drawable.ico_default_w720).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setItems(List itemList) {
		// The previous list object is emptied in place before the new one takes its place, so a
		// caller still holding the old list sees it empty.
		if (items != null) {
			items.clear();
		}
		items = itemList;
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page gets a new ImageView; pages are not recycled, and destroyItem only detaches
		// them.
		final BannerItem item = (BannerItem) items.get(position);

		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(CommonUtils.appendScreenSize(item.cover, iv), iv, options);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Type codes "1", "2", "4", "5", "6" and "7" each pick a destination; any other
				// code opens nothing.
				if ("1".equals(item.type)) {
					ActivityBean activityBean = new ActivityBean();
					activityBean.id = item.id;
					ActivityNavigator.startTopicDetail(context, activityBean);
					
				} else if ("2".equals(item.type)) {
					intent.setClass(context, CouponDetailActivity.class);
					intent.putExtra("id", item.id);
					context.startActivity(intent);
					
				} else if ("4".equals(item.type)) {
					ActivityNavigator.startPlaceDetail(context, item.id);
					
				} else if ("5".equals(item.type)) {
					ActivityNavigator.startCouponDetail(context, item.id, 1, null);
					
				} else if ("6".equals(item.type)) {
					intent.setClass(context, WebViewActivity.class);
					// Builds a JSON payload with the current time, the device id and, only when
					// the stored login flag is set, the stored user id (defaulting to "0"). It is
					// encrypted and appended to the item's URL as parameter p.
					JSONObject obj = new JSONObject();
					try {
						obj.put("timestamp", System.currentTimeMillis());
						boolean islogin = ParamTable.getBoolean(context,ParamTable.ParamKey.islogin, false);
						if (islogin) {
							obj.put("uid", ParamTable.getString(context,ParamTable.ParamKey.UID, "0"));
						}
						obj.put("mid", MyApplication.deviceId);
						String p = AESCrypt.getInstance().encrypt(obj.toString());
						StringBuilder u = new StringBuilder();
						u.append(item.url);
						// Joins p to the URL: "a" becomes "a?p=…", "a?b=1" becomes "a?b=1&p=…",
						// and "a?b=1&" becomes "a?b=1&p=…".
						if (item.url.contains("?")) {
							if (item.url.endsWith("&")) {
								u.append("p=");
							} else {
								u.append("&p=");
							}
						} else {
							u.append("?p=");
						}
						// '+' and '/' have special meaning in a query string, so they are swapped
						// for '-' and '_' before p is appended.
						p = p.replace("+", "-").replace("/", "_");
						u.append(p);
						intent.putExtra("url", u.toString());
						intent.putExtra("id", item.id);
						intent.setAction("com.mivara.wanfantian.activitydetail");
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				else if ("7".equals(item.type)) {
					Intent intent1 = new Intent(context,CircleMessageDetailActivity.class);
					intent1.putExtra("mid", item.id);
					context.startActivity(intent1);
				}
				StatService.onEvent(context, "5", "pass", 1); 
			}
		});
		container.addView(iv);
		return iv;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
