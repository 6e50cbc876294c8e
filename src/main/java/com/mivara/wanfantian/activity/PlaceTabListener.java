/*
 * Applies the sort order picked in the place tab group to the topic list. If the current page is
 * not the place list (show type 1), it first flips to the other of the two pages.
 */
package com.mivara.wanfantian.activity;

import android.widget.RadioGroup;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.circle.TopicListFragment;

class PlaceTabListener implements RadioGroup.OnCheckedChangeListener
{
    final TopicDetailAct activity;
    
    PlaceTabListener(TopicDetailAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        int currIdx = activity.viewPager.getCurrentItem();
        TopicListFragment currFragment = (TopicListFragment) activity.pagerAdapter.getItem(currIdx);
        if(currFragment.getShowType() != 1)
        {
            activity.viewPager.setCurrentItem(1 - currIdx);
            currFragment = (TopicListFragment) activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
        }
        
        // Each button maps to an order key: hot, close or ticket. Unknown ids leave the order
        // alone. The order goes to currFragment, which is the place list fragment after any page
        // flip above.
        switch(checkedId)
        {
            case R.id.rb_place_hot:
                currFragment.setOrder("hot");
                break;
            case R.id.rb_near:
                currFragment.setOrder("close");
                break;
            case R.id.rb_ticket:
                currFragment.setOrder("ticket");
                break;
            default:
                break;
        }
    }
}
