// Stand-in for Mob's com.mob.tools.utils.R, which no registry here serves: looks an app string
// resource up by its name.
package com.mob.tools.utils;

import android.content.Context;

public class R {

    /** The id of the app's string with that name, or 0 when there is none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
