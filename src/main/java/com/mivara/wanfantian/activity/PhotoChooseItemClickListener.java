/*
 * Toggles selection of the tapped photo and keeps the item's selected flag and the activity's
 * selectedPaths list in step. It then refreshes the confirm state and the grid.
 */
package com.mivara.wanfantian.activity;

import android.view.View;
import android.widget.AdapterView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

/**
 * 选择图片
 * 
 */
class PhotoChooseItemClickListener implements AdapterView.OnItemClickListener {

	final PhotoChooseActivity activity;

	PhotoChooseItemClickListener(PhotoChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (activity.album.getPhotos().get(position).isSelected()) {
			activity.album.getPhotos().get(position).setSelected(false);
			activity.selectedPaths.remove(activity.album.getPhotos().get(position).getPath());
		} else {
			// A new pick is refused once the list holds maxLength paths. For example, with
			// maxLength 9 and 9 already chosen, a toast shows and nothing changes.
			if (activity.selectedPaths.size() >= activity.maxLength) {
				String alert = activity.getString(R.string.choose_photo_text);
				ToastUtil.showToast(activity, String.format(alert, activity.maxLength));
				return;
			} else {
				activity.album.getPhotos().get(position).setSelected(true);
				activity.selectedPaths.add(activity.album.getPhotos().get(position).getPath());
			}
		}
		activity.updateConfirmState();
		activity.adapter.notifyDataSetChanged();
	}
}
