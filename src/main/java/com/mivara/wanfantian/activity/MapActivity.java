/*
 * Shows one place on a map with a marker and its name, and also plots the device's own location.
 * The place arrives as a serialized PlaceInfo under the bean extra, and the title falls back to a
 * fixed string when the place has no name. onCreate starts a location client, and the listener
 * stops it again after the first fix it accepts. The navigate button passes the same place on to
 * NviDetialActivity. onPause, onResume and onDestroy forward to the map view's matching lifecycle
 * calls.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.PlaceInfo;

public class MapActivity extends Activity implements View.OnClickListener {
	private MapView mapView;
	View navButton;
	BaiduMap baiduMap;
	LocationClient locationClient;
	boolean firstLocate = false;
	public MapLocationListener locationListener = new MapLocationListener();
	private View backButton = null;
	private TextView titleView = null;
	/**
	 * Used by the title, the map-loaded marker callback and the navigate button.
	 */
	PlaceInfo place;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		place = (PlaceInfo) getIntent().getSerializableExtra("bean");
		
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		navButton = findViewById(R.id.btn_nvia);
		navButton.setOnClickListener(this);
		//返回
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		if (TextUtils.isEmpty(place.getName())) {
			titleView.setText("位置信息");  
		}else{
			titleView.setText(place.getName());
		}
		baiduMap.setMyLocationEnabled(true);
		// 放大
		MapStatus mapStatus = new MapStatus.Builder().zoom(14.0f).build();
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(update);

		locationClient = new LocationClient(this);

		locationClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for coordinates in the map SDK's own latitude and longitude system, so fixes
		// line up with the map layer.
		option.setCoorType("bd09ll");

		locationClient.setLocOption(option);

		locationClient.start();
		findViewById(R.id.iv_icon).setOnClickListener(new MapStartClickListener(this));
		/** 添加覆盖物 **/
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// Lat/Log are strings parsed here; a missing or non-numeric value leaves the map
				// without a marker.
				LatLng dpMap;
				try {
					dpMap = new LatLng(Double.valueOf(place.getLat()), Double.valueOf(place.getLog()));
				} catch (RuntimeException e) {
					return;
				}
				addMarker(dpMap, place.getName());
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(dpMap));
				
			}
		});
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean _bReturn = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			MapActivity.this.finish();
			_bReturn = true;
			break;
		default:
			_bReturn = super.onOptionsItemSelected(item);
			break;
		}
		return _bReturn;
	}
	
	/**
	 * 添加标注和文字
	 */
	public void addMarker(LatLng map, String name) {
		// The anchor 1.0, 0.5 places the point at the icon's right edge, centred vertically. The
		// name is then added as a white-on-black text overlay at the same coordinates.
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.ico_zuobiao);

		OverlayOptions option = new MarkerOptions().position(map)
				.icon(mCurrentMarker).anchor(1.0f, 0.5f);
		baiduMap.addOverlay(option);
		// 构建TextOptions对象
		OverlayOptions mTextOption = new TextOptions()
        .bgColor(0xFF000000)
        .fontSize(24)
        .fontColor(0xFFFFFFFF)
        .text(name)
        .position(map).align(1, 4);
        baiduMap.addOverlay(mTextOption);
    
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Location updates and the location layer are stopped before the map view is destroyed.
		// Setting mapView to null is the signal the listener checks.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	public class MapLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null)
				return;
			// The direction is a fixed 100 degrees rather than a value taken from the fix.
			MyLocationData locData = new MyLocationData.Builder().accuracy(
					location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			baiduMap.setMyLocationData(locData);
			if (firstLocate) {
				firstLocate = false;
				MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
				baiduMap.animateMapStatus(status);
			}
			// Stopping after each accepted fix means the own-location marker shows a single
			// reading, not a live track.
			locationClient.stop();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_nvia:
			Intent intent=new Intent(MapActivity.this,NviDetialActivity.class);
			intent.putExtra("bean", place);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
}
