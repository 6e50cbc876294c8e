/*
 * Fills a list with baby entries, each row showing a round avatar, a name with a sex icon, an age
 * in whole years and a yyyy-MM-dd birth date. getView inflates baby_item only when there is no row
 * to recycle and keeps its child views in a BabyViewHolder stored as the row's tag. bindView then
 * writes the item at that position, taken from the base adapter's getItem, into those views.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.BabyInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BabyAdapter extends BaseListAdapter {
    Context context;
    private LayoutInflater inflater = null;
    private DisplayImageOptions imageOptions;

    public BabyAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every row's image load shares these options. Avatars are cached in memory and on disk,
        // and the small default avatar is shown when the URI is empty or the load fails. Images
        // are drawn with rounded corners of radius 200.
        DisplayImageOptions.Builder iBuidler = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_avater_default_small).showImageOnFail(R.drawable.ico_avater_default_small).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200));
        imageOptions = iBuidler.build();
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        BabyViewHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its views
        // are looked up once. A recycled row reuses the holder kept in its tag.
        if (paramView == null) {
            holder = new BabyViewHolder();
            paramView = inflater.inflate(R.layout.baby_item, null);
            holder.avatar = ((ImageView)paramView.findViewById(R.id.iv_icon));
            holder.editLayout = paramView.findViewById(R.id.ll_edit);
            holder.nameView = ((TextView)paramView.findViewById(R.id.tv_name));
            holder.ageView = ((TextView)paramView.findViewById(R.id.tv_age));
            holder.birthView = ((TextView)paramView.findViewById(R.id.tv_birth));
            paramView.setTag(holder);
        } else {
            holder = (BabyViewHolder)paramView.getTag();
        }
        bindView(holder, paramInt);
        return paramView;
    }

    public void bindView(BabyViewHolder holder, int position) {
        BabyInfo item = (BabyInfo)getItem(position);
        holder.nameView.setText(item.name);
        // Only a sex value of 2 gets the women icon; any other value, including 0, gets the man
        // icon.
        if(item.sex == 2 ) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.women_icon), null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.man_icon), null);
        }
        // item.birth is taken as epoch milliseconds, the unit the Date constructor expects.
        Date birthDate = new Date(item.birth);
        Date nowDate = new Date();
        // Age counts whole years only, so a birthday later this year is not yet counted:
        // born 2015-12-31, viewed 2016-01-01, shows 0.
        int age = nowDate.getYear() - birthDate.getYear();
        // A matching month and day counts as the birthday reached: born 2015-03-10 and viewed
        // 2016-03-10 shows 1.
        if (nowDate.getMonth() < birthDate.getMonth()
                || (nowDate.getMonth() == birthDate.getMonth() && nowDate.getDate() < birthDate.getDate())) {
            age--;
        }
        holder.ageView.setText(String.format("%d岁", age));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        holder.birthView.setText(simpleDateFormat.format(birthDate));
        ImageLoader.getInstance().displayImage(item.avatar, holder.avatar, imageOptions);
        // A new listener is set on every bind so that a recycled row's edit area refers to the
        // item it now shows, not the one it showed before.
        holder.editLayout.setOnClickListener(new ShareClickListener(this, item));
    }


    class BabyViewHolder {
        ImageView avatar;
        View editLayout;
        TextView nameView;
        TextView ageView;
        TextView birthView;
    }
}
