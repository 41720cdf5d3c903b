// Stand-in for the transport runtime's event store (R8-renamed), which this registry does not
// serve: the row-mapping interface app.provider.MathAndLogHelper implements.
package app.provider

class EventStore {
    /** Maps a query's cursor to a value. */
    interface RowMapper {
        fun apply(input: Any?): Any
    }
}
