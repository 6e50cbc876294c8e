/*
 * Drop-down list of filter choices shown under a screen's filter bar (tag, age, sort order).
 * The current choice is checked; picking a row reports its index to the ItemSelectListener and
 * closes the list, and every close (pick, outside touch, back) is reported to the
 * OnPopupDismissListener. One instance serves all the bars of an activity.
 */
package com.mivara.wanfantian.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivara.wanfantian.R;

import java.util.List;

public class FilterPopupWindow implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    private static FilterPopupWindow instance;

    private final Activity activity;
    private PopupWindow popup;
    private ItemSelectListener itemListener;
    private OnPopupDismissListener dismissListener;

    private FilterPopupWindow(Activity activity) {
        this.activity = activity;
    }

    public static FilterPopupWindow getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new FilterPopupWindow(activity);
        }
        return instance;
    }

    public void show(List labels, View anchor, int selected, ItemSelectListener itemListener, OnPopupDismissListener dismissListener) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        this.itemListener = itemListener;
        this.dismissListener = dismissListener;
        View root = LayoutInflater.from(activity).inflate(R.layout.discover_all_popupwin_xml, null);
        ListView listView = (ListView) root.findViewById(R.id.lv_filter);
        listView.setAdapter(new ArrayAdapter<Object>(activity, R.layout.discover_all_popwin_text, labels));
        listView.setItemChecked(selected, true);
        listView.setOnItemClickListener(this);
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
        popup.showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemListener != null) {
            itemListener.onItemSelected(position);
        }
        popup.dismiss();
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onRefresh();
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public interface OnPopupDismissListener {
        void onRefresh();
    }
}
