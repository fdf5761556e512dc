// Stand-in for the StartApp SDK: an ad, of which none is ever loaded.
package com.startapp.android.publish.adsCommon;

public class Ad
{
}
