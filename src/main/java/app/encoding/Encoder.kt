/*
 * Declares how a serialization format writes values. Primitives, strings, enums, inline values and
 * null go through single calls. Structures and collections are opened with beginStructure or
 * beginCollection, which return a CompositeEncoder for their elements.
 */
package app.encoding

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

interface Encoder {
    val serializersModule: SerializersModule

    fun encodeBoolean(value: Boolean)

    fun encodeByte(value: Byte)

    fun encodeShort(value: Short)

    fun encodeChar(value: Char)

    fun encodeFloat(value: Float)

    fun encodeDouble(value: Double)

    fun encodeInt(value: Int)

    fun encodeLong(value: Long)

    fun encodeNull()

    fun encodeString(value: String)

    fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)

    /**
     * Returns the Encoder that writes the inline class's underlying value.
     */
    fun encodeInline(descriptor: SerialDescriptor): Encoder

    fun encodeNotNullMark()

    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder
    fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T)

    fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder

    object EncoderHelper {
        /**
         * The descriptor decides who handles null. A nullable serializer is given the value as is.
         * Otherwise a null becomes encodeNull, and a present value is preceded by
         * encodeNotNullMark so a reader can tell the two cases apart.
         */
        fun <T> encodeNullableSerializableValue(
            encoder: Encoder,
            serializer: SerializationStrategy<T>,
            value: T,
        ) {
            if (serializer.descriptor.isNullable) {
                encoder.encodeSerializableValue(serializer, value)
            } else {
                if (value == null) {
                    encoder.encodeNull()
                } else {
                    encoder.encodeNotNullMark()
                    encoder.encodeSerializableValue(serializer, value)
                }
            }
        }
    }
}
