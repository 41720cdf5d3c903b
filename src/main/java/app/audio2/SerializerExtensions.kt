/*
 * safeSerializer makes a serializer accept null and leaves nullable ones as they are, so none is
 * wrapped twice. wrap turns a value serializer into one for a map from String keys to those
 * values.
 */
package app.audio2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@Suppress("UNCHECKED_CAST")
fun <T> KSerializer<T>.safeSerializer(): KSerializer<T> {
    // Returns the receiver unchanged when its descriptor is nullable; otherwise it is wrapped in
    // the nullable serializer.
    return if (descriptor.isNullable) this else (this as KSerializer<Any>).nullable as KSerializer<T>
}

fun <T> KSerializer<T>.wrap() = MapSerializer(String.serializer(), this)
