// Stand-in for an internal of the AppLovin SDK's mediation debugger
// (com.applovin.impl.mediation.debugger.ui.d.a_2, a list adapter), which no registry serves: the type only.
package com.applovin.impl.mediation.debugger.ui.d

class a_2
