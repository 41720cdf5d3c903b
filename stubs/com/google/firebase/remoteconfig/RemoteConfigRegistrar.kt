// Stand-in for Firebase Remote Config's RemoteConfigRegistrar, which this registry lacks: the one
// member called. There is no remote config here, so the component it makes holds nothing.
package com.google.firebase.remoteconfig

/** Registers the remote config component with Firebase. */
class RemoteConfigRegistrar {
    companion object {
        /** Makes the remote config component for a component container. */
        fun a(container: Any?): Any = RemoteConfigRegistrar()
    }
}
