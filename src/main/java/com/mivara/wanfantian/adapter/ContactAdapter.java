/*
 * Lists contacts as two labelled lines, name and phone, with a delete button on each row. Clicks
 * on that button are passed, with the row position, to the OnDeleteListener given at construction.
 * Row views are cached in a ContactViewHolder tag and rebound on every getView call.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.BaseListAdapter;

public class ContactAdapter extends BaseListAdapter {

    /**
     * Gets the row position and the clicked button. What happens to the list is up to the
     * implementer.
     */
    public interface OnDeleteListener {
        void onDelete(int position, View view);
    }
    final OnDeleteListener deleteListener;

    private final LayoutInflater inflater;
    private ForegroundColorSpan blackSpan;

    public ContactAdapter(Context context, OnDeleteListener deleteListener) {
        inflater = LayoutInflater.from(context);
        // One black span is created here and used by makeLabelSpan for both lines of every row.
        blackSpan = new ForegroundColorSpan(Color.BLACK);
        this.deleteListener = deleteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        if (convertView != null) {
            holder = (ContactViewHolder) convertView.getTag();
        } else {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.contact_manage_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.deleteButton = convertView.findViewById(R.id.btn_del);
            convertView.setTag(holder);
        }
        ContactBean item = (ContactBean) getItem(position);
        holder.nameView.setText(makeLabelSpan(blackSpan, "姓　名　 " + item.getName()));
        holder.phoneView.setText(makeLabelSpan(blackSpan, "手机号　 " + item.getPhone()));
        // The position is captured at bind time, so a recycled button reports the row it now
        // shows.
        holder.deleteButton.setOnClickListener(new ContactDeleteClickListener(this, position));
        return convertView;
    }

    private SpannableStringBuilder makeLabelSpan(ForegroundColorSpan blackSpan, String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Characters from index 3 to the end turn black, so the first three characters keep the
        // TextView's own color. For the phone line, 手机号 stays uncolored while the spacing and the
        // number turn black; for the name line, 姓, the space and 名 stay uncolored.
        ssb.setSpan(blackSpan, 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    class ContactViewHolder {
        TextView nameView;
        TextView phoneView;
        View deleteButton;
    }

}
