/*
 * Reacts to the two top-level tag buttons on the topic screen by paging the ViewPager to the
 * matching list. Only topic types 1 and 2 switch pages. For any other type a checked change does
 * nothing here.
 */
package com.mivara.wanfantian.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.circle.TopicListFragment;

class TopicTabListener implements RadioGroup.OnCheckedChangeListener
{
    final TopicDetailAct activity;
    
    TopicTabListener(TopicDetailAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The current page is read before any change, because its fragment's show type tells
        // whether it already matches the picked tag.
        int currIdx = activity.viewPager.getCurrentItem();
        TopicListFragment currFragment = (TopicListFragment) activity.pagerAdapter.getItem(currIdx);
        switch(checkedId)
        {
            case R.id.tag_place:
                
                if(activity.topicType == 1 || activity.topicType == 2)
                {
                    if(currFragment.getShowType() != 1)
                    {
                        // 1 - currIdx flips between pages 0 and 1: page 0 moves to 1 and page 1
                        // moves back to 0. This relies on the pager holding exactly those two
                        // pages.
                        activity.viewPager.setCurrentItem(1 - currIdx);
                        // Shows the place order tabs and hides the ticket ones, to match the page
                        // just selected.
                        activity.placeTabGroup.setVisibility(View.VISIBLE);
                        activity.ticketTabGroup.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tag_ticket:

                if(activity.topicType == 1 || activity.topicType == 2)
                {
                    if(currFragment.getShowType() != 2)
                    {
                        activity.viewPager.setCurrentItem(1 - currIdx);
                        // Shows the ticket order tabs and hides the place ones, to match the page
                        // just selected.
                        activity.placeTabGroup.setVisibility(View.GONE);
                        activity.ticketTabGroup.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }
}
