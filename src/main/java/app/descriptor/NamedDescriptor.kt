package app.descriptor

import app.serial.Serializer

/** A [Serializer] as handed on by a [NamedDescriptor]. */
class WrappedSerializer(val serializer: Serializer)

/** A callback [name] and the serializer of its values. */
class NamedDescriptor(val name: String, val serializer: WrappedSerializer)
