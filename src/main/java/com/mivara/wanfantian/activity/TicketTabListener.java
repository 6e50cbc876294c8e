/*
 * Applies the order picked in the ticket tab group to the topic list. If the current page is not
 * the ticket list (show type 2), it first flips to the other of the two pages.
 */
package com.mivara.wanfantian.activity;

import android.widget.RadioGroup;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.circle.TopicListFragment;

class TicketTabListener implements RadioGroup.OnCheckedChangeListener
{
    final TopicDetailAct activity;
    
    TicketTabListener(TopicDetailAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        int currIdx = activity.viewPager.getCurrentItem();
        TopicListFragment currFragment = (TopicListFragment) activity.pagerAdapter.getItem(currIdx);
        if(currFragment.getShowType() != 2)
        {
            activity.viewPager.setCurrentItem(1 - currIdx);
            currFragment = (TopicListFragment) activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
        }
        
        // rb_ticket_hot maps to "hot" and rb_match to "for_me", and any other id changes nothing.
        // currFragment is the fragment shown after any flip.
        switch(checkedId)
        {
            case R.id.rb_ticket_hot:
                currFragment.setOrder("hot");
                break;
            case R.id.rb_match:
                currFragment.setOrder("for_me");
                break;
            default:
                break;
        }
    }
}
