/*
 * Holds one DefaultValueType for each kind of preference value. Each one pairs the fallback
 * returned by getDefault with an isInstance test for that kind, and the same singletons are also
 * exposed as plain properties.
 */
package app.prefs

import android.graphics.Color
import android.net.Uri
import org.json.JSONArray

object TypeDefaults {

    object BooleanDefault : DefaultValueType {
        override fun getDefault(): Any = false
        override fun isInstance(value: Any): Boolean = value is Boolean
    }

    object LongDefault : DefaultValueType {
        override fun getDefault(): Any = 0L
        override fun isInstance(value: Any): Boolean = value is Long
    }

    object StringDefault : DefaultValueType {
        override fun getDefault(): Any = ""
        override fun isInstance(value: Any): Boolean = value is String
    }

    object DoubleDefault : DefaultValueType {
        override fun getDefault(): Any = 0.0
        override fun isInstance(value: Any): Boolean = value is Double
    }

    object UriDefault : DefaultValueType {
        val emptyUri: Uri = Uri.EMPTY
        override fun getDefault(): Any = emptyUri
        override fun isInstance(value: Any): Boolean = value is Uri
    }

    /**
     * Colors are stored as plain Ints, so isInstance accepts any Int and is not limited to color
     * values. The fallback is opaque black.
     */
    object ColorDefault : DefaultValueType {
        override fun getDefault(): Any = Color.BLACK
        override fun isInstance(value: Any): Boolean = value is Int
    }

    object JsonArrayDefault : DefaultValueType {
        /**
         * Every getDefault call returns this one JSONArray instance, so anything a caller adds to
         * it is seen by later callers.
         */
        val emptyArray: JSONArray = JSONArray()
        override fun getDefault(): Any = emptyArray
        override fun isInstance(value: Any): Boolean = value is JSONArray
    }

    /**
     * These are aliases for the objects above, not copies.
     */
    val booleanDefault = BooleanDefault
    val longDefault = LongDefault
    val stringDefault = StringDefault
    val doubleDefault = DoubleDefault
    val uriDefault = UriDefault
    val colorDefault = ColorDefault
    val jsonArrayDefault = JsonArrayDefault
}
