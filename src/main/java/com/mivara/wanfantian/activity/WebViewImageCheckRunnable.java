/*
 * Checks one loaded resource URL for a PNG or JPEG extension. While the activity's pending flag is
 * false, each matching URL is stored as the pendingValue used when sharing.
 */
package com.mivara.wanfantian.activity;

// 检测图片url
class WebViewImageCheckRunnable implements Runnable
{
    final WebViewClientImpl client;
    final String url;
    
    WebViewImageCheckRunnable(WebViewClientImpl client, String url)
    {
        this.client = client;
        this.url = url;
    }
    
    @Override
    public void run()
    {
        if(!client.activity.pending)
        {
            String urlValue = url.toLowerCase();
            // Matching ignores case but stores the original URL, so "img/Cat.PNG" matches ".png".
            // A match at index 0 is not counted.
            if((urlValue.indexOf(".png") > 0) || (urlValue.indexOf(".jpeg") > 0) || (urlValue.indexOf(".jpg") > 0))
            {
                client.activity.pendingValue = url;
                client.activity.pending = true;
            }
        }
    }
}
