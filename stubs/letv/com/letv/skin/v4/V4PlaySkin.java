// Stand-in for the Letv cloud player's skin view (com.letv.skin.v4.V4PlaySkin), which no registry
// here serves: a plain, empty view where the player would show; nothing is played.
package com.letv.skin.v4;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class V4PlaySkin extends FrameLayout {

    public V4PlaySkin(Context context) {
        super(context);
    }

    public V4PlaySkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
