// Stand-in for the AppLovin SDK's MaxDebuggerAdUnitDetailActivity, which no registry serves: the
// type only; the app never opens it.
package com.applovin.mediation

import android.app.Activity

open class MaxDebuggerAdUnitDetailActivity : Activity()
