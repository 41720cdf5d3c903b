// Stand-in for two R8-renamed library interfaces (a value rule and a list rule) that
// app.recordings.ValidatorHelper and ValueValidator implement; no published library has these
// names. Called members only.
package app.config

/** Checks one setting value. */
interface ValueRule {
    fun isNonNegative(value: Any): Boolean
}

/** Checks a list setting. */
interface ListRule {
    fun isValid(it: List<*>): Boolean
}
