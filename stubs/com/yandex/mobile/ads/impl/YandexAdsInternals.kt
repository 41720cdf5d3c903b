// Stand-in for internals of the Yandex Mobile Ads SDK (com.yandex.mobile.ads.impl, R8 names), which
// no registry serves: only the types and members the app's files call, doing nothing.
package com.yandex.mobile.ads.impl

import android.app.Activity
import android.os.Bundle

/** An ad object restored from a bundle. */
open class ri {
    /** Restores an [ri] from a bundle. */
    interface a_2 {
        fun fromBundle(bundle: Bundle): ri
    }
}

/** Bundle readers of [ri]; they restore an empty one. */
class bu1 {
    object b_2 {
        fun b(bundle: Bundle): ri = ri()
    }

    object d_2 {
        fun b(bundle: Bundle): ri = ri()
    }
}

/** Ad metadata. */
class tr

/** Describes ad metadata as text. */
interface lj {
    fun a(metadata: tr): String

    companion object {
        fun c(metadata: tr): String = ""
    }
}

/** An ad format entry. */
class f20

/** Supplies the known [f20] entries. */
interface j20 {
    fun a(): Array<f20>
}

/** The ad format entries of one ad kind; none here. */
class fd1 {
    companion object {
        fun b(): Array<f20> = emptyArray()
    }
}

/** The ad format entries of another ad kind; none here. */
class p51 {
    companion object {
        fun b(): Array<f20> = emptyArray()
    }
}

/** An ad event listener. */
class mh0

/** Adds and removes [mh0] listeners from a set. */
class vf0 {
    companion object {
        fun a(listeners: HashSet<*>, listener: mh0) {}
        fun c(listeners: HashSet<*>, listener: mh0) {}
    }
}

/** An ad view controller bound to an activity. */
class dj0 {
    companion object {
        fun b(controller: dj0, activity: Activity) {}
    }
}

/** A reporter of ad errors. */
class hr {
    companion object {
        fun b(reporter: hr, message: String) {}
    }
}

/** An ad request manager. */
class g72 {
    companion object {
        fun b(manager: g72, data: Map<*, *>) {}
    }
}
