// Stand-in for AppMetrica's ProtobufConverter (io.appmetrica.analytics.coreapi.internal.data),
// which no registry serves: the interface the app's converter implements.
package io.appmetrica.analytics.coreapi.internal.data

/** Converts a model to its protobuf message and back. */
interface ProtobufConverter<S, P> {
    fun fromModel(model: S): P
    fun toModel(proto: P): S
}
