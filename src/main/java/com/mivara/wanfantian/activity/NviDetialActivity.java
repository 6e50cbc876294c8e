/*
 * Shows a step-by-step route from the stored current location to a place given in the intent.
 * Three routing modes are chosen with radio buttons. One second after setup, a Baidu
 * RoutePlanSearch driving query runs; each mode's result callback fills that mode's step list and
 * shows it. Each list begins with a fixed starting line followed by the first route line's
 * instructions. Choosing a mode searches it until a route of that mode is found, then shows its
 * stored list (RouteModeChangeListener). onDestroy releases the search object and empties every list.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.StepListAdapter;
import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NviDetialActivity extends BaseActivity implements OnClickListener {
	RadioButton carRadio = null;
	RadioButton walkRadio = null;
	RadioButton busRadio = null;
	ListView routeListView = null;
	PlanNode destNode = null;
	PlanNode startNode = null;
	StepListAdapter routeAdapter;
	RoutePlanSearch routeSearch = null;

	PlaceInfo bean = null;
	String city = null;
	TextView titleView;
	ImageButton backButton;
	LinearLayout backMapLayout;
	TextView destinationView;
	TextView myLocationView;
	/**
	 * Created with the activity so it can be registered on the search object as soon as that
	 * exists.
	 */
	RoutePlanListener routeListener = new RoutePlanListener();
	/**
	 * Per-mode step lists; showSteps copies from them into routeSteps, so changing the shown list
	 * never clears a mode's own results.
	 */
	List<String> transitSteps;
	List<String> drivingSteps;
	List<String> walkingSteps;
	List<String> routeSteps = new ArrayList<String>();
	/**
	 * Set to true once that mode's search succeeds; it stays false after a failure.
	 */
	Boolean drivingFound = false;
	Boolean transitFound = false;
	Boolean walkingFound = false;
	private RadioGroup modeGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nvi_detial);
		onPreLoad();
	}

	@Override
	protected void onPreLoad() {

		modeGroup = (RadioGroup) findViewById(R.id.group);
		carRadio = ((RadioButton) modeGroup.findViewById(R.id.rbCar));
		busRadio = ((RadioButton) modeGroup.findViewById(R.id.rbBus));
		walkRadio = ((RadioButton) modeGroup.findViewById(R.id.rbWalk));
		modeGroup.setOnCheckedChangeListener(new RouteModeChangeListener(this));

		destinationView = (TextView) findViewById(R.id.text_destination);
		myLocationView = (TextView) findViewById(R.id.text_mylocation);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		routeListView = (ListView) findViewById(R.id.route_line_list);

		transitSteps = new ArrayList<String>();
		drivingSteps = new ArrayList<String>();
		walkingSteps = new ArrayList<String>();

		routeAdapter = new StepListAdapter(routeSteps, this);
		routeListView.setAdapter(routeAdapter);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		backMapLayout = (LinearLayout) findViewById(R.id.btn_backmap);
		backMapLayout.setOnClickListener(this);
		// The intent must carry a PlaceInfo under "bean"; its name fills both the destination and
		// the title.
		bean = (PlaceInfo) getIntent().getSerializableExtra("bean");

		destinationView.setText(bean.getName());
		titleView.setText(bean.getName());

		// The stored city name is shown as the starting point, or the fixed default city when none
		// is stored.
		city = ParamTable.getString(this, ParamTable.ParamKey.city, "武汉");
		myLocationView.setText(city);

		// The start point uses the stored latitude and longitude, each 0.0 if it was never saved.
		startNode = PlanNode.withLocation(new LatLng(ParamTable.getDouble(this, ParamTable.ParamKey.latitude, 0.0),
				ParamTable.getDouble(this, ParamTable.ParamKey.lontitude, 0.0)));
		// The place's latitude and longitude are strings that must parse as doubles, or
		// Double.parseDouble throws NumberFormatException.
		destNode = PlanNode.withLocation(new LatLng(Double.parseDouble(bean.getLat()), Double.parseDouble(bean
				.getLng())));

		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(routeListener);
		// Posted to a Handler created on the activity's thread, so the driving query runs on that
		// thread after one second.
		handler.postDelayed(new CheckRouteRunnable(), 1000L);
	}

	private Handler handler = new Handler();

	private class CheckRouteRunnable implements Runnable {
		@Override
		public void run() {
			// Only a driving query is started here; the transit and walking lists fill only if
			// their callbacks fire.
			routeSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode)
					.to(destNode));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_backmap:
			finish();
			break;
		}
	}

	/**
	 * Replaces the contents of the adapter's list with a copy of the given steps and refreshes the
	 * list view.
	 */
	public void showSteps(List<String> steps) {
		routeSteps.clear();
		routeSteps.addAll(steps);
		routeAdapter.notifyDataSetChanged();
		routeAdapter.setItems(steps);
	}

	public class RoutePlanListener implements OnGetRoutePlanResultListener {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				walkingSteps.clear();
				walkingSteps.add("从当前位置出发");
				// Only the first route line is used; each step adds its instruction text.
				for (int i = 0; i < result.getRouteLines().get(0).getAllStep().size(); i++) {
					walkingSteps.add(result.getRouteLines().get(0).getAllStep().get(i).getInstructions());
				}
				showSteps(walkingSteps);
				walkingFound = true;
			} else {
				// On failure the walking list keeps whatever it held before, possibly nothing, and
				// is shown with a toast.
				showSteps(walkingSteps);
				ToastUtil.showToast(NviDetialActivity.this, "未找到适合的步行路线,请尝试其它出行方式!");
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			// A null result is handled the same way as a search error.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ) {
				ToastUtil.showToast(NviDetialActivity.this, "未找到适合公交路线,请尝试其它出行方式!");
				showSteps(transitSteps);
				return;
			} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				transitSteps.clear();
				transitSteps.add("从当前位置出发");
				for (int i = 0; i < result.getRouteLines().get(0).getAllStep().size(); i++) {
					transitSteps.add(result.getRouteLines().get(0).getAllStep().get(i).getInstructions());
				}
				showSteps(transitSteps);
				transitFound = true;
			}
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				drivingSteps.clear();
				drivingSteps.add("从当前位置出发");
				for (int i = 0; i < result.getRouteLines().get(0).getAllStep().size(); i++) {
					drivingSteps.add(result.getRouteLines().get(0).getAllStep().get(i).getInstructions());
				}
				showSteps(drivingSteps);
				drivingFound = true;
			} else {
				// A failed driving search shows the driving list's earlier contents, empty on the
				// first call.
				showSteps(drivingSteps);
				ToastUtil.showToast(NviDetialActivity.this, "未找到适合的驾车路线,请尝试其它出行方式!");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The search object is released before the lists are set to null.
		handler.removeCallbacksAndMessages(null);
		if (routeSearch != null) {
			routeSearch.destroy();
		}
		transitSteps.clear();
		transitSteps = null;
		drivingSteps.clear();
		drivingSteps = null;
		walkingSteps.clear();
		walkingSteps = null;
		routeSteps.clear();
		routeSteps = null;
		super.onDestroy();
	}

}
