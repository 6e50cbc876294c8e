/*
 * Reacts to a change of route mode among car, bus and walk. If no route of that mode has been
 * found yet, it starts a search from startNode to destNode and shows a searching toast. Otherwise
 * it redisplays the steps already stored for that mode. The found flags and step lists live on the
 * activity.
 */
package com.mivara.wanfantian.activity;

import android.widget.RadioGroup;

import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

class RouteModeChangeListener implements RadioGroup.OnCheckedChangeListener {

    private final NviDetialActivity activity;

    RouteModeChangeListener(final NviDetialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbCar:
                // While drivingFound is false, each reselection of car starts a new search.
                if (!activity.drivingFound) {
                    activity.routeSearch.drivingSearch((new DrivingRoutePlanOption())
                            .from(activity.startNode).to(activity.destNode));
                    ToastUtil.showToast(activity, "正在为您搜索驾车路线");
                } else {
                    activity.showSteps(activity.drivingSteps);
                }
                break;
            case R.id.rbBus:
                if (!activity.transitFound) {
                    // Transit planning also needs the activity's city, unlike the driving and
                    // walking searches.
                    activity.routeSearch.transitSearch((new TransitRoutePlanOption())
                            .from(activity.startNode).to(activity.destNode).city(activity.city));
                    ToastUtil.showToast(activity, "正在为您搜索公交路线");
                } else {
                    activity.showSteps(activity.transitSteps);
                }
                break;
            case R.id.rbWalk:
                // Walking follows the same pattern: search until walkingFound is set, then reuse
                // walkingSteps.
                if (!activity.walkingFound) {
                    activity.routeSearch.walkingSearch((new WalkingRoutePlanOption())
                            .from(activity.startNode).to(activity.destNode));
                    ToastUtil.showToast(activity, "正在为您搜索步行路线");
                } else {
                    activity.showSteps(activity.walkingSteps);
                }
                break;

            // Any other checked id is ignored.
            default:
                break;
        }
    }
}
