// Stand-in for an R8-renamed map of a library that app.provider.PackageNameProvider reads; no
// published library has this name. It holds nothing.
package app.collections

class LookupMap<K, V> {
    fun get(key: Any?): V? = null
}
