package app.util

/** Builds recording file names and paths from their parts. */
object FileNameUtils {
    /** Joins a folder that ends with a separator and a name, or a name and its extension. */
    fun join(first: String, second: String): String = first + second

    /** The next candidate for a name that is taken, e.g. "Memo" and "(1)" give "Memo(1)". */
    fun appendSuffix(name: String, suffix: String): String = name + suffix
}
