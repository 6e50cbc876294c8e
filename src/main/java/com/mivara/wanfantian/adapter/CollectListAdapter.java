/*
 * Binds a list of saved entries to row views. getView inflates a row or reuses one, keeps its
 * child views in a CollectViewHolder tag, then bindItem fills them from the CollectBean at that
 * position. Entries of type "shop" show a ticket count, area and price, and other entries hide
 * those fields. removeItem deletes the first entry that matches both type and id, then refreshes
 * the list.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CollectBean;

import java.util.Iterator;

/**
 * 我的收藏列表
 * 
 */
public class CollectListAdapter extends BaseListAdapter {

    private Context context = null;

    private LayoutInflater inflater = null;

    /**
     * Shared by every row: images are cached on disk, and the default picture is shown both for an
     * empty cover URL and when loading fails.
     */
    private DisplayImageOptions imageOptions = null;

    public CollectListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ico_default_w280)
                .showImageOnFail(R.drawable.ico_default_w280).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectViewHolder holder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once for each inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collcet_list_item, null);
            holder = new CollectViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.count = (TextView) convertView.findViewById(R.id.counp_num);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (CollectViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    /**
     * An empty type or id is ignored. Only the first entry matching both values is removed, after
     * which the list is refreshed and the loop stops; when nothing matches, the list and views
     * stay as they were.
     */
    public void removeItem(String type, String id) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return;
        }
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            CollectBean bean = (CollectBean) iterator.next();
            if (bean.type.equals(type) && bean.id.equals(id)) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void bindItem(CollectViewHolder holder, int position) {

        CollectBean item = (CollectBean) getItem(position);
        if (item == null || holder == null) {
            return;
        }

        ImageLoader.getInstance().displayImage(item.cover, holder.icon,
                this.imageOptions);

        holder.title.setText(item.title);

        // Non-shop rows use INVISIBLE, not GONE, so the hidden fields still take their space. Both
        // branches set visibility, so a recycled shop row used for another entry type does not
        // show its old values. Example: couponNum 3 and referencePrice 12.5 show "有票 3" and "推荐价格
        // ¥12.50".
        if (item.type.equals("shop")) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.format("有票 %d", item.couponNum));
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(item.circle);

            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(String.format("推荐价格 ¥%.2f", item.referencePrice));
        } else {
            holder.count.setVisibility(View.INVISIBLE);
            holder.address.setVisibility(View.INVISIBLE);
            holder.price.setVisibility(View.INVISIBLE);
        }
    }

    class CollectViewHolder {

        /** 图片 */
        ImageView icon;
        /** 标题 */
        TextView title;
        /** 有票数量 */
        TextView count;
        /** 店铺地址 */
        TextView address;
        /** 店铺建议消费价格 */
        TextView price;
    }
}
