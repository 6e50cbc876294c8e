/*
 * Switches the app to the server address picked in the spinner, then restarts from the welcome
 * screen. The pick is compared with the stored address, and only a change triggers a logout before
 * the new address is saved. Either way the current screen is closed.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

class TestSpinnerListener implements View.OnClickListener
{
    final TestAct activity;
    
    TestSpinnerListener(TestAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        int selectedAddrIdx = activity.addressSpinner.getSelectedItemPosition();
        
        String oldAddr = activity.loadTestAddress();
        String newAddr = TestAct.SERVER_ADDRESSES[selectedAddrIdx];
        
        // No address is stored yet, so the pick is saved without logging out.
        if(oldAddr == null)
        {
            activity.saveTestAddress(newAddr);
        }
        else
        {
            if(!oldAddr.equals(newAddr))
            {
                // The logout runs while the old address is still the stored one.
                activity.logout();
                activity.saveTestAddress(newAddr);
            }
        }
        
        Intent intent = new Intent(activity, WelcomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
