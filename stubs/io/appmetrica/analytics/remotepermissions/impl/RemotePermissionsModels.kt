// Stand-in for AppMetrica's remote permissions model (a_2) and protobuf message (f_2), R8 names in
// io.appmetrica.analytics.remotepermissions.impl, which no registry serves: the fields the converter reads.
package io.appmetrica.analytics.remotepermissions.impl

/** The permissions the server allows, by name. */
class a_2(val a: Set<String>)

/** The protobuf message of [a_2]: each permission name as UTF-8 bytes. */
class f_2 {
    @JvmField
    var a: Array<ByteArray>? = null
}
