/*
 * Shows a selectable list of contacts, one row per ContactBean, with labeled name and phone lines
 * and a check icon on the chosen row. The selected index is kept here and starts from the
 * constructor argument. setSelectedPosition refreshes the list so the icon moves to the new row.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ContactBean;

public class ContactListAdapter extends BaseListAdapter {

    /**
     * Index into the adapter's items. Only the row at this position shows the icon, so a value
     * outside the list shows no icon.
     */
    private int selectedPosition = 0;

    private final LayoutInflater inflater;

    private ForegroundColorSpan blackSpan;

    public ContactListAdapter(Context context, int selectedPosition) {
        this.inflater = LayoutInflater.from(context);
        this.selectedPosition = selectedPosition;
        this.blackSpan = new ForegroundColorSpan(0xFF000000);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder;
        if (convertView != null) {
            holder = (ContactViewHolder) convertView.getTag();
        } else {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.contact_select_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            convertView.setTag(holder);
        }

        ContactBean item = (ContactBean) getItem(position);

        holder.name.setText(buildLabelSpan(blackSpan, "姓　名　 " + item.getName()));
        holder.phone.setText(buildLabelSpan(blackSpan, "手机号　 " + item.getPhone()));

        holder.icon.setVisibility(selectedPosition == position ? View.VISIBLE :
                View.GONE);
        return convertView;
    }

    private SpannableStringBuilder buildLabelSpan(ForegroundColorSpan span, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(span, 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    class ContactViewHolder {
        TextView name;
        TextView phone;
        ImageView icon;
    }
}
