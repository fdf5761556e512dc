/*
 * Holds the frame drawable ids in display order; grid positions in the picker and the index it
 * returns both refer to positions in this array.
 */
package com.dalvalix.group.pslphotoframes.Constants;

import com.dalvalix.group.pslphotoframes.R;

public class Constant
{
    /** The ten frames that the editor picks from. */
    public static final int[] imageGallery = {
            R.drawable.frame0, R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4,
            R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9
    };
}
