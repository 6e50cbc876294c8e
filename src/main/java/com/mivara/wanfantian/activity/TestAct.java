/*
 * Screen built entirely in code for picking a server address from SERVER_ADDRESSES, with a link to
 * the error log screen. onCreate lays out a tip, a spinner fed by ServerAddressAdapter and two
 * buttons, then preselects the address saved in the testAddress preferences. The confirm button
 * hands the choice to TestSpinnerListener. loadTestAddress and saveTestAddress read and write that
 * single preference, and logout clears the local login state, posts a logout request and closes
 * the screen.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ApiClient;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAct extends BaseActivity {

	/**
	 * Spinner positions map one to one to this array's indexes, which onCreate relies on when
	 * restoring the saved address.
	 */
	public static final String[] SERVER_ADDRESSES = { "http://10.0.18.113:80/", "http://test.server.example/",
			"http://server.example/" };
	private LinearLayout rootLayout = null;

	/**
	 * Stored as the row view's tag; the row itself is the TextView it holds.
	 */
	class ViewHolder {
		TextView titleView;
	}

	/**
	 * Adapter over a fixed array: each row is a TextView showing one entry, and item ids are the
	 * positions.
	 */
	public class ServerAddressAdapter extends BaseAdapter {

		private String[] addresses = null;

		public ServerAddressAdapter(String[] addresses) {
			this.addresses = addresses;
		}

		@Override
		public int getCount() {
			return addresses.length;
		}

		@Override
		public Object getItem(int arg0) {
			return addresses[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder viewHolder = null;
			View convertedView = convertView;
			// New rows are 80 px tall with text size 20 in scaled pixels, the setTextSize default.
			// Recycled rows reuse the holder stored in their tag.
			if (null == convertedView) {
				viewHolder = new ViewHolder();
				convertedView = new TextView(TestAct.this);
				viewHolder.titleView = ((TextView) convertedView);
				viewHolder.titleView.setHeight(80);
				viewHolder.titleView.setTextSize(20);
				convertedView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertedView.getTag();
			}

			viewHolder.titleView.setText((String) getItem(position));

			return convertedView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		rootLayout = new LinearLayout(this);

		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		TextView tipView = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 40, 40, 20);
		tipView.setLayoutParams(layoutParams);
		tipView.setText("请选择服务器地址！");
		tipView.setGravity(Gravity.CENTER);
		// The spinner and both buttons get the same margins, and the spinner height is fixed at
		// 120 px.
		addressSpinner = new Spinner(this);
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		spinnerParams.height = 120;
		spinnerParams.setMargins(20, 40, 40, 20);
		addressSpinner.setLayoutParams(spinnerParams);
		addressSpinner.setAdapter(new ServerAddressAdapter(SERVER_ADDRESSES));
		confirmButton = new Button(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(20, 40, 40, 20);
		confirmButton.setLayoutParams(buttonParams);
		rootLayout.addView(tipView);
		rootLayout.addView(addressSpinner);
		rootLayout.addView(confirmButton);
		
		logButton = new Button(this);
		LinearLayout.LayoutParams logParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(20, 40, 40, 20);
		logButton.setLayoutParams(buttonParams);
		logButton.setText("查看系统错误日志");
		
		logButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TestAct.this,LogAct.class);
				startActivity(intent);
				
			}
		});
		
		rootLayout.addView(logButton);
		
		
		
		// Installs the whole view tree built above, so no layout resource is used.
		setContentView(rootLayout);
		confirmButton.setOnClickListener(new TestSpinnerListener(this));

		confirmButton.setText("确定");

		rootLayout.setGravity(Gravity.CENTER);

		// A saved value must equal an entry exactly, trailing slash included, to be preselected. A
		// null or unknown value keeps the spinner's default position.
		String addressString = loadTestAddress();
		if (addressString != null) {
			for (int i = 0; i < SERVER_ADDRESSES.length; i++) {
				if (SERVER_ADDRESSES[i].equals(addressString)) {
					addressSpinner.setSelection(i);
					break;
				}
			}
		}

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

	}

	Spinner addressSpinner = null;
	private Button confirmButton = null;
	private Button logButton = null;

	/**
	 * Returns null when no address has been saved yet.
	 */
	public String loadTestAddress() {
		return getSharedPreferences("testAddress", MODE_PRIVATE).getString("address", null);
	}

	/**
	 * commit writes synchronously, and its success result is not checked.
	 */
	public void saveTestAddress(String address) {
		SharedPreferences.Editor editor = getSharedPreferences("testAddress", MODE_PRIVATE).edit();
		editor.putString("address", address);
		editor.commit();
	}

	/**
	 * Clears the islogin flag and stored phone first, then sends the uid (default 0) and token
	 * (default empty) still held in ParamTable. The request uses the application context, which
	 * outlives this activity, since finish runs right after posting without waiting for the reply.
	 */
	final void logout(){
		ParamTable.putBoolean(this, ParamKey.islogin, false);
		ParamTable.removeValues(this, ParamKey.uphone);		
		JSONObject params = new JSONObject();
		try {
			params.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
			params.put("token",ParamTable.getString(this, ParamKey.access_token, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		ApiClient.getInstance().postJson(getApplicationContext(), "http://server.example/user/login/out",
				params, new TestResponseHandler(this));
		
		this.finish();
	}

}
