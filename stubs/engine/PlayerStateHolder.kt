// Stand-in for an R8-renamed player state holder of a library, which app.ui.dialogs.CallbackAdapter
// names; no published library has this name. Nothing in the app builds it.
package engine

class PlayerStateHolder {
    class State {
        var value: Any? = null
    }

    val state = State()
}
