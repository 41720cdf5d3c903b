// Stand-in for the R8-renamed library interface that app.prefs.TypeDefaults' entries implement;
// no published library has this name. Called members only.
package app.prefs

/** A setting type: its fallback value and a test of whether a value is of the type. */
interface DefaultValueType {
    fun getDefault(): Any
    fun isInstance(value: Any): Boolean
}
