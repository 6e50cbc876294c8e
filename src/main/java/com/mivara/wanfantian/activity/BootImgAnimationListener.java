/*
 * Listens to the second fade of the welcome screen, the one that shows a newly stored boot image.
 * When it ends the app moves on to the next screen.
 */
package com.mivara.wanfantian.activity;

import android.view.animation.Animation;

class BootImgAnimationListener implements Animation.AnimationListener
{
    final WelcomeActivity activity;

    BootImgAnimationListener(WelcomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.startNextActivity();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
