/*
 * Lists City rows and shows a letter heading above the first city of each sortLetter group. The
 * section number of a row is the character code of its sortLetter's first character. getView
 * compares the row's position with the first position that has the same section, so each letter's
 * heading appears once. Rows of one letter must be adjacent for the heading to sit above the whole
 * group.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.City;

import java.util.List;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {

	private List cities = null;
	private Context context;

	public CityListAdapter(Context context, List cities) {
		this.context = context;
		this.cities = cities;
	}

	public int getCount() {
		return this.cities.size();
	}

	public Object getItem(int position) {
		return cities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final City mContent = (City) cities.get(position);

		CityViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CityViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CityViewHolder) convertView.getTag();
		}

		// Example: a sortLetter of "B" gives section 66. If the first "B" city is at index 4, only
		// row 4 shows the "B" heading.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(mContent.sortLetter);
		} else {
			viewHolder.catalogView.setVisibility(View.GONE);
		}

		viewHolder.titleView.setText(((City) cities.get(position)).name);

		return convertView;
	}

	static final class CityViewHolder {
		TextView titleView;
		TextView catalogView;
	}

	public int getSectionForPosition(int position) {
		// sortLetter must be non-empty, otherwise charAt(0) throws.
		return ((City) cities.get(position)).sortLetter.charAt(0);
	}

	/**
	 * Scans the list linearly for every call, so each getView costs O(n). Returns -1 when no city
	 * matches.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String names = ((City) cities.get(i)).sortLetter;
			char firstChar = names.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * No section array is offered, so a fast-scroll overlay has no labels to show.
	 */
	public Object[] getSections() {
		return null;
	}
}
