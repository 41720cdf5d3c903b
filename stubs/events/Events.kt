// Stand-in for R8-renamed listener types of a library (a listener set's event, a value consumer),
// which app.ui.dialogs.CallbackAdapter implements; no published library has these names.
package events

class ListenerGroup {
    interface Event<T> {
        fun invoke(listener: T)
    }
}

interface ValueConsumer<T> {
    fun accept(value: T)
}
