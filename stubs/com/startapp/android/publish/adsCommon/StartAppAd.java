// Stand-in for the StartApp SDK: no ad is ever displayed.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd
{
    public StartAppAd(Context context)
    {
    }

    public void showAd(AdDisplayListener listener)
    {
        listener.adNotDisplayed(null);
    }
}
