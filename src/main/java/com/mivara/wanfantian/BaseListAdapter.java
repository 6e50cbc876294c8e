/*
 * Adapter base that keeps its rows in one list and calls notifyDataSetChanged after every change
 * so the bound view redraws; subclasses supply getView.
 */
package com.mivara.wanfantian;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

	protected final List items = new ArrayList();

	public List getItems() {
		return items;
	}

	public BaseListAdapter addAll(  List items) {
		// Null or empty input returns early without a redraw.
		if (items == null || items.size() == 0)
			return this;
		this.items.addAll(items);
		notifyDataSetChanged();
		return this;
	}

	public void insertAll(int idx, List newItems) {
		if (newItems == null || newItems.size() == 0)
			return;
		items.addAll(idx, newItems);
		notifyDataSetChanged();
	}

	public void removeAt(int index) {
		items.remove(index);
		notifyDataSetChanged();
	}

	public void add(Object item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void insert(int index, Object item) {
		items.add(index, item);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public  Object getItem(int position) {
		// An out-of-range position returns null instead of throwing; with 3 items, position 3 or
		// -1 gives null.
		if (position < 0 || position > items.size() - 1)
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when rows are inserted or removed.
		return position;
	}

}
