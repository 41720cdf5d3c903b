// Stand-in for two R8-renamed library interfaces (a value check and a list check) that
// app.dispatch.TypedCallback implements; no published library has these names. Called members only.
package app.prefs

/** Checks one setting value. */
interface ValueValidator {
    fun accepts(value: Any): Boolean
}

/** Checks a list setting. */
interface ListValidator {
    fun isValid(list: MutableList<*>): Boolean
}
