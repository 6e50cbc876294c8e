/*
 * Lists the user's babies from the local BabyInfoDao store. The list is rebuilt on every onResume,
 * so changes made on the edit screen show when the user returns.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.BabyAdapter;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.untils.ActivityNavigator;

import java.util.List;

public class MyBabyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private View backButton = null;
	private View addButton = null;
	private ListView listView = null;
	private BabyAdapter adapter = null;
	
	private View noDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_baby_info);
		onPreLoad();
	}
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		addButton = findViewById(R.id.btn_right);
		addButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new BabyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		noDataView = findViewById(R.id.container_no_data);
		noDataView.setOnClickListener(this);
	}
	
	public void loadBabies(){
		// Clearing first keeps repeated onResume calls from duplicating rows. A null list from the
		// DAO leaves the adapter empty, which shows the empty view.
		adapter.clear();
		List babies = BabyInfoDao.getBabyList(this);
		if(null != babies){
			adapter.addAll(babies);
		}
		if(adapter.getCount() == 0){
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
		// At three or more entries the add button is hidden: two babies keep it visible, three
		// hide it.
		if(adapter.getCount() >= 3){
			addButton.setVisibility(View.GONE);
		}else{
			addButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadBabies();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
		// The add button and a tap on the empty view both open the baby editor with arguments 1
		// and null.
		case R.id.container_no_data:{
			ActivityNavigator.startEditBabyInfo(this, 1, null);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
