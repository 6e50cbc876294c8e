/*
 * Lets the user pick a city from a list read out of the bundled cities.db through
 * AssetDatabaseManager, and returns the chosen name to the caller as the "name" extra with
 * RESULT_OK. loadCities builds the list in pinyin order, adds a hot-city header row and wires a
 * SideBar so that touching a letter jumps to that letter's first city.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CityListAdapter;
import com.mivara.wanfantian.bean.City;
import com.mivara.wanfantian.untils.AssetDatabaseManager;
import com.mivara.wanfantian.untils.CityManager;
import com.mivara.wanfantian.untils.SortItemComparator;
import com.mivara.wanfantian.widget.SideBar;
import com.mivara.wanfantian.widget.SideBar.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {
	ListView listView;
	/** 中部展示字母提示 */
	private TextView dialogText;
	/** 右侧快速定位条 */
	private SideBar sideBar;

	private AssetDatabaseManager dbHelper = null;
	private LayoutInflater inflater = null;
	/** 获取城市 */
	private CityManager cityManager;
	/** 自定义 Adapter */
	CityListAdapter adapter;
	/** 城市列表 */
	private List<City> cityList;
	private SortItemComparator pinyinHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city_main);

		dbHelper = AssetDatabaseManager.getInstance(getApplicationContext());
		inflater = getLayoutInflater();

		loadCities();
	}

	private void loadCities() {
		cityManager = CityManager.getInstance();
		pinyinHelper = new SortItemComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		// 设置字母提示框
		sideBar.setTextView(dialogText);

		// 设置字母改变监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// getPositionForSection gives an adapter index, and 1 is added because the
					// hot-city header takes list position 0; -1 means no city starts with that
					// letter.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position + 1);
					}
				}
			}
		});

		listView = (ListView) findViewById(R.id.country_lvcountry);
		View hotCityv = inflater.inflate(R.layout.hot_city, null);
		listView.addHeaderView(hotCityv);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on the header row are ignored; city rows are shifted back by the one
				// header, so list position 1 maps to adapter item 0.
				if (position < listView.getHeaderViewsCount()) {
					return;
				}
				City city = (City) adapter.getItem(position - 1);
				setResult(RESULT_OK, new Intent().putExtra("name", city.name));
				finish();
			}
		});
		// 设置ListView
		cityList = new ArrayList<City>();
        // If openDatabase returns null, cityList stays empty and the adapter shows no cities.
        SQLiteDatabase database = dbHelper.openDatabase("cities.db");
        if(database != null) {
        	Cursor cursor = database.rawQuery("select * from city order by pinyin asc", null);
        	if(cursor != null){
        		try{
        			if (cursor.getCount() > 0) {
        				while (cursor.moveToNext()) {
        					int nameIndex = cursor.getColumnIndex("name");
        					City city = new City();
        					city.name = cursor.getString(nameIndex);
        					city.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        					// sortLetter is the upper-cased first character of pinyin, so
        					// "beijing" yields "B", the form the SideBar lookup matches.
        					city.sortLetter = city.pinyin.substring(0, 1).toUpperCase();
        					city.id = cursor.getInt(cursor.getColumnIndex("id"));
        					cityList.add(city);
        				}
        			}
        		}finally {
        			if(cursor != null){
        				cursor.close();
        			}
        		}
        	}
        }

		adapter = new CityListAdapter(ChooseCityActivity.this, cityList);
		listView.setAdapter(adapter);
	}
}
