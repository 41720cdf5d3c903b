// Stand-in for an internal of the AppLovin SDK's mediation debugger
// (com.applovin.impl.mediation.debugger.b.a.a_2, an ad unit), which no registry serves: the type only.
package com.applovin.impl.mediation.debugger.b.a

class a_2
