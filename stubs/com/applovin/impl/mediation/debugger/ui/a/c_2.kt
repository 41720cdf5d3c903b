// Stand-in for an internal of the AppLovin SDK's mediation debugger
// (com.applovin.impl.mediation.debugger.ui.a.c_2), which no registry serves: the one member called, doing nothing.
package com.applovin.impl.mediation.debugger.ui.a

import com.applovin.impl.sdk.o_2
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity

/** The ad unit detail screen of the mediation debugger. */
class c_2 {
    companion object {
        fun b(
            adUnit: com.applovin.impl.mediation.debugger.b.a.a_2,
            listAdapter: com.applovin.impl.mediation.debugger.ui.d.a_2,
            sdk: o_2,
            activity: MaxDebuggerAdUnitDetailActivity,
        ) {}
    }
}
