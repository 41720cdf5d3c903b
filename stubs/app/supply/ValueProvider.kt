// Stand-in for an R8-renamed provider interface of a library that app.graphics.path.PathTransformer
// implements; no published library has this name.
package app.supply

interface ValueProvider {
    fun get(): Any?
}
