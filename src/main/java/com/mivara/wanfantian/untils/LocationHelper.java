/*
 * Wraps a Baidu LocationClient in a process-wide singleton that passes each location result to the
 * registered LocationCallback objects and stores it. initClient configures the client for high
 * accuracy, bd09ll coordinates and address lookup, and registers a LocationReceiver. On a GPS or
 * network fix, latitude, longitude, city and city code are saved in ParamTable and onLocated runs
 * on each callback. Otherwise each callback gets onFailure, and after repeated failures a fixed
 * default location is saved if none exists yet. start must be called before any results arrive.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mivara.wanfantian.database.ParamTable;

import java.util.ArrayList;

public class LocationHelper
{
    /**
     * 实现定位回调
     */
    public interface LocationCallback
    {
        void onFailure();

        void onLocated(BDLocation location);
    }

    private LocationClient locationClient;

    private int failCount = 0;

    private static LocationHelper instance = null;

    /**
     * The list is static and raw-typed; each element is cast to LocationCallback when it is
     * notified.
     */
    private static ArrayList callbacks = null;

    private Context appContext = null;

    private LocationHelper(Context ctx)
    {
        appContext = ctx.getApplicationContext();
        // Keeping only the application context means the singleton holds no reference to an
        // Activity.
        initClient(ctx);
    }

    public static LocationHelper getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new LocationHelper(ctx);
        }
        return instance;
    }

    /**
     * 创建位置信息接收者
     * 定位失败累计3次以上且没有保存过位置时,使用默认的武汉位置
     */
    public class LocationReceiver implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // With no callbacks registered the loop never runs, so a fix is not saved and a
            // failure is not counted.
            int len = callbacks.size();
            for (int i = 0; i < len; i++)
            {
                // Only GPS and network fixes count as success; a null location or any other loc
                // type takes the failure branch.
                if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation))
                {
                    ParamTable.putString(appContext, ParamTable.ParamKey.latitude, String.valueOf(location.getLatitude()));
                    ParamTable.putString(appContext, ParamTable.ParamKey.lontitude, String.valueOf(location.getLongitude()));
                    ParamTable.putString(appContext, ParamTable.ParamKey.city, location.getCity());
                    ParamTable.putString(appContext, ParamTable.ParamKey.citycode, location.getCityCode());
                    ((LocationCallback) callbacks.get(i)).onLocated(location);
                }
                else
                {
                    ((LocationCallback) callbacks.get(i)).onFailure();

                    // failCount rises once per failed result, whatever the number of callbacks.
                    // The default location is written only if no latitude has ever been saved.
                    if (failCount >= 3)
                    {
                        // The check comes before the increment below, so failures 1 to 3 see
                        // counts 0 to 2. The default is therefore first considered on the fourth
                        // failed result, and successes never reset the count.
                        String lat = ParamTable.getString(appContext, ParamTable.ParamKey.latitude, "");
                        if (TextUtils.isEmpty(lat))
                        {
                            ParamTable.putString(appContext, ParamTable.ParamKey.latitude, "30.575301");
                            ParamTable.putString(appContext, ParamTable.ParamKey.lontitude, "114.274878");
                            ParamTable.putString(appContext, ParamTable.ParamKey.city, "武汉");
                            ParamTable.putString(appContext, ParamTable.ParamKey.citycode, "027");
                        }
                    }
                    if (i == 0)
                    {
                        failCount++;
                    }
                }
            }
        }
    }

    /**
     * 初始化百度定位SDK
     */
    public void initClient(Context ctx)
    {
        locationClient = new LocationClient(ctx.getApplicationContext());
        locationClient.registerLocationListener(new LocationReceiver());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(600000);
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        locationClient.setLocOption(option);

        // Reassigning the static list here discards any callbacks registered earlier.
        callbacks = new ArrayList();
    }

    public void addCallback(LocationCallback cb)
    {
        callbacks.add(cb);
    }

    public void removeCallback(LocationCallback cb)
    {
        callbacks.remove(cb);
    }

    /**
     * 通过baidu api定位位置
     */
    public void start()
    {
        if (locationClient != null)
        {
            // A client that is not yet started is started first, then asked for a location.
            if (locationClient.isStarted())
            {
                locationClient.requestLocation();
            }
            else
            {
                locationClient.start();
                locationClient.requestLocation();
            }
        }
    }

    public void stop()
    {
        // A client that exists but was never started is left in place.
        if (locationClient != null && locationClient.isStarted())
        {
            locationClient.stop();
            // Nulling the client makes later start calls do nothing, while getInstance keeps
            // returning this same instance.
            locationClient = null;
        }
    }
}
