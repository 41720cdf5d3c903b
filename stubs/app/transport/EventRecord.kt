// Stand-in for the transport runtime's event context (R8-renamed), which this registry does not
// serve: the builder members app.provider.MathAndLogHelper calls.
package app.transport

import com.google.android.datatransport.Priority

/** A stored transport context: backend name, priority and extras. */
class EventRecord(val name: String?, val priority: Priority?, val extras: ByteArray?) {

    class Builder {
        private var name: String? = null
        var priority: Priority? = null
        var extras: ByteArray? = null

        fun setName(name: String?): Builder = apply { this.name = name }

        /**
         * TransportContext's builder requires a backend name; this one builds without one.
         */
        fun build(): EventRecord = EventRecord(name, priority, extras)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
