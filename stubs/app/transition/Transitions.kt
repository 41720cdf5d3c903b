// Stand-in for R8-renamed shared-element transition types of a library that
// app.recordings.ValueValidator makes; no published library has these names. They run nothing.
package app.transition

import android.view.ViewGroup

/** Describes one side of a shared transition. */
class ShareTransitionBuilder

/** Runs transitions. */
class TransitionRunner {
    /** One transition. */
    interface Transition
}

/** Makes a transition between two sides in a container. */
interface TransitionFactory {
    fun createTransition(
        container: ViewGroup,
        first: ShareTransitionBuilder,
        second: ShareTransitionBuilder
    ): TransitionRunner.Transition
}

/** A transition between two sides in a container. */
class ShareTransition(
    val container: ViewGroup,
    val first: ShareTransitionBuilder,
    val second: ShareTransitionBuilder
) : TransitionRunner.Transition
