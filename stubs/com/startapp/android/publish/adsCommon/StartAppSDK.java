// Stand-in for the StartApp SDK: no ad service is reached.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK
{
    public static void init(Context context, String accountId, String appId)
    {
    }
}
