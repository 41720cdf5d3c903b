// Stand-in for PremiumHelper's R8-named settings screen com.zipoapps.premiumhelper.ui.settings.b_2,
// which no registry serves. The app only reads its context.
package com.zipoapps.premiumhelper.ui.settings

import androidx.fragment.app.Fragment

/** The SDK's settings fragment. */
open class b_2 : Fragment()
