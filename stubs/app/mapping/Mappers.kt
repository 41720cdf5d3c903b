// Stand-in for an R8-renamed mapping helper of a library that app.dispatch.TypedCallback calls;
// no published library has this name. It maps nothing.
package app.mapping

object Mappers {
    fun map(value: Any?): Any? = null
}
