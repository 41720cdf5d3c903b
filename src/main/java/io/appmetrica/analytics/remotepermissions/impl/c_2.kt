/*
 * Converts between a_2 and f_2. It encodes each string in a as a UTF-8 byte array, and converts
 * back by decoding those arrays into a set, which drops duplicates; a null array yields an empty
 * set.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

internal class c_2 : ProtobufConverter<a_2, f_2> {

    override fun fromModel(model: a_2): f_2 {
        return f_2().apply {
            a = model.a
                .map { it.toByteArray(Charsets.UTF_8) }
                .toTypedArray()
        }
    }

    override fun toModel(proto: f_2): a_2 {
        return a_2(
            proto.a
                ?.map { String(it, Charsets.UTF_8) }
                ?.toSet()
                ?: emptySet()
        )
    }
}
