// Stand-in for Google Mobile Ads: since no ad ever loads, no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }
}
