/*
 * Shows a plain list of text steps, one TextView per row, reused through a StepViewHolder.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;

import java.util.ArrayList;
import java.util.List;

public class StepListAdapter extends BaseListAdapter{
	List steps = new ArrayList();
	Context context ;
	/**
	 * Keeps the given list object itself, not a copy, so later changes to it by the caller show up
	 * after a redraw.
	 */
	public StepListAdapter(List items,Context con) {
		steps = items;
		context = con ;
	}

	/**
	 * Copies items into the list this adapter shows and redraws; the list passed in is not kept.
	 */
	public void setItems(List<String> items) {
		// Skipping the copy when the same list is passed avoids clearing it first, which would
		// leave it empty.
		if (items != steps) {
			steps.clear();
			steps.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		return steps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StepViewHolder holder = null;
		if (convertView == null) {
			holder = new StepViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.step_list, null);
			holder.stepInfo = (TextView) convertView.findViewById(R.id.step_info);
			convertView.setTag(holder);
		} else {
			holder = (StepViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	public void bindView(StepViewHolder holder, int position) {
		// Each element must be a CharSequence, such as a String, or this cast throws.
		holder.stepInfo.setText((CharSequence) getItem(position));
	}

	public class StepViewHolder {
		TextView stepInfo;
	}
}
