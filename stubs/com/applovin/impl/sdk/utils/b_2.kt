// Stand-in for an internal of the AppLovin SDK (com.applovin.impl.sdk.utils.b_2), which no registry
// serves: the activity callback type the app's files implement.
package com.applovin.impl.sdk.utils

import android.app.Activity

class b_2 {
    /** Told when an activity is created. */
    interface a_2 {
        fun onActivityCreated(activity: Activity)
    }
}
