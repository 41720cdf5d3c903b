/*
 * A factory whose get returns the package name of the Context held by an InstanceFactory in
 * source. The no-argument form instead stores a LookupMap that checkTag consults. Each method
 * casts source to the form it needs, so it must be called on the matching instance.
 */
package app.provider

import android.content.Context
import app.collections.LookupMap
import app.entries.TagEntry
import app.inject.Factory
import app.inject.InstanceFactory
import app.tags.Tag

class PackageNameProvider : Factory {

    val source: Any?

    constructor(source: Any?) {
        this.source = source
    }

    constructor() {
        source = LookupMap<Any?, Any?>()
    }

    fun checkTag(tag: Tag, value: String?) {
        // Throws when the tag already has an entry in the map; a tag with no entry returns
        // normally.
        if ((source as LookupMap<*, *>).get(tag) as TagEntry? != null) {
            throw NullPointerException()
        }
    }

    override fun get(): Any {
        return ((source as InstanceFactory).instance as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}
