/*
 * Shows the contacts passed in under "list" and lets one be picked, with
 * ContactSelectItemClickListener handling row taps. The right button opens ContactManage for a
 * result, and the list it returns replaces the adapter's contents. On finish, the selected contact
 * and the whole list go back under "bean" and "list" with result code 1.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.ContactListAdapter;
import com.mivara.wanfantian.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人
 *
 */

public class ContactSelect extends BaseActivity implements OnClickListener
{
	private ListView listView;
	ContactListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_select_activity);
		((TextView) findViewById(R.id.action_bar_title)).setText("选择联系人");
		View back = findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		ImageButton rightBtn = (ImageButton) findViewById(R.id.ibtn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.img_bg_btn_yellow);
		rightBtn.setOnClickListener(this);
		Intent intent = getIntent();
		List<ContactBean> list = intent.getParcelableArrayListExtra("list");
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ContactListAdapter(this, 0);
		listView.setAdapter(adapter);
		adapter.addAll(list);
		listView.setOnItemClickListener(new ContactSelectItemClickListener(this));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
			{
				finish();
				break;
			}
			case R.id.ibtn_right:
			{
				Intent intent = new Intent();
				intent.setClass(this, ContactManage.class);
				// Request code 0 is used; the returned intent carries the edited list built in
				// ContactManage.finish.
				startActivityForResult(intent, 0);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void finish()
	{
		Intent intent = new Intent();
		// The selected contact is read at the adapter's selected position, and the full list is
		// returned too, so the caller sees contacts added or deleted in ContactManage.
		intent.putExtra("bean", (ContactBean) adapter.getItem(adapter.getSelectedPosition()));
		intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) adapter.getItems());
		setResult(1, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = data;
		List<ContactBean> list = intent.getParcelableArrayListExtra("list");
		// Clearing first makes the returned list replace the old rows rather than extend them.
		adapter.clear();
		adapter.addAll(list);
	}

}
