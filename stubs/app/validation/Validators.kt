// Stand-in for two R8-renamed library interfaces (a value check and a list check) that the
// classes in app.provider and app.ads.support implement; no published library has these
// names. Called members only.
package app.validation

/** Checks one setting value. */
interface ValueValidator {
    fun validate(v: Any?): Boolean
}

/** Checks a list setting. */
interface ListValidator {
    fun isValid(list: List<*>): Boolean
}
