/*
 * Opens the share menu for the news page shown in NewsWebActivity, with the share title, text and
 * image the server gave for it, the page URL and the news id.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class NewsShareClickListener implements View.OnClickListener
{
    final NewsWebActivity activity;

    NewsShareClickListener(NewsWebActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.shareMenu.show(v, activity.shareTitle, activity.shareContent, activity.shareImage, activity.url,
            activity.newsId, "news");
    }
}
