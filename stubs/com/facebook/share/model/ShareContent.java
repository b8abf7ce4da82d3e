/* Stand-in for the Facebook SDK's share content (a share service, not rebuilt): what is shared. */
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    /** The system share intent that carries it. */
    public abstract Intent toIntent();
}
