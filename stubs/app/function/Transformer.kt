// Stand-in for an R8-renamed function interface of a library that app.dispatch.TypedCallback
// implements; no published library has this name.
package app.function

/** Maps one value to another. */
interface Transformer {
    fun apply(input: Any): Any?
}
