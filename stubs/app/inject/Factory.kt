// Stand-in for the dependency-injection factory types (R8-renamed) that
// app.provider.PackageNameProvider implements and reads; the injection library is not part of this
// build. Called members only.
package app.inject

/** Provides one value. */
interface Factory {
    fun get(): Any
}

/** A factory that hands out one fixed instance. */
class InstanceFactory(val instance: Any?) : Factory {
    override fun get(): Any = instance!!
}
