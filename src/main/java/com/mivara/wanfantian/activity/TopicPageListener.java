/*
 * Keeps the topic screen's tag bar in step with swipes in its ViewPager. When a page is selected,
 * its fragment's show type decides which tab group is visible and which top-level tag button is
 * checked. Show type 1 selects the place tabs and show type 2 the ticket tabs. Any other type
 * leaves the tabs as they are.
 */
package com.mivara.wanfantian.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivara.wanfantian.circle.TopicListFragment;

class TopicPageListener implements ViewPager.OnPageChangeListener
{
    final TopicDetailAct activity;
    
    TopicPageListener(TopicDetailAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }
    
    @Override
    public void onPageSelected(int position)
    {
        activity.viewPager.requestLayout();
        // getItem must return a TopicListFragment for every position, or this cast throws.
        TopicListFragment topicListFragment = (TopicListFragment) activity.pagerAdapter.getItem(position);
        
        if(topicListFragment.getShowType() == 1)
        {
            // The isChecked guard skips the change when the matching button is already on, so
            // selecting a page of the same kind again changes nothing.
            if(!activity.placeTagButton.isChecked())
            {
                activity.placeTabGroup.setVisibility(View.VISIBLE);
                activity.ticketTabGroup.setVisibility(View.GONE);
                activity.placeTagButton.setChecked(true);
            }
        }
        else if(topicListFragment.getShowType() == 2)
        {
            if(!activity.ticketTagButton.isChecked())
            {
                activity.placeTabGroup.setVisibility(View.GONE);
                activity.ticketTabGroup.setVisibility(View.VISIBLE);
                activity.ticketTagButton.setChecked(true);
            }
        }
    }
}
