/*
 * Keeps the message screen's four tab radio buttons in step with its ViewPager. On each page
 * selection the index is stored as currentTab. Pages 0 to 3 then check the message, circle,
 * friends and fans buttons, in that order.
 */
package com.mivara.wanfantian.activity;

import android.support.v4.view.ViewPager;

class UserMessagePageChangeListener implements ViewPager.OnPageChangeListener
{
    final UserMessageActivity activity;
    
    UserMessagePageChangeListener(UserMessageActivity activity)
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
        activity.currentTab = position;
        switch(activity.currentTab)
        {
            case 0:
                activity.messageRadio.setChecked(true);
                break;
            case 1:
                activity.circleRadio.setChecked(true);
                break;
            case 2:
                activity.friendsRadio.setChecked(true);
                break;
            case 3:
                activity.fansRadio.setChecked(true);
                break;
            // A position above 3 only updates currentTab, and no button changes.
            default:
                break;
        }
    }
}
