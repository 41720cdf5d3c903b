/*
 * A fixed-capacity stack of reusable objects: acquire pops the most recently released one, or
 * returns null when the pool is empty, and release pushes one back unless the pool is full.
 */
package util.pool

class ObjectPool<T : Any>(maxSize: Int) {
    val items: Array<Any?>
    var count = 0

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
        this.items = arrayOfNulls(maxSize)
    }

    fun acquire(): T? {
        if (count > 0) {
            count--
            val result = items[count]
            items[count] = null
            return result as T?
        }
        return null
    }

    fun release(instance: T): Boolean {
        var inPool = false
        for (i in 0..<count) {
            if (items[i] === instance) {
                inPool = true
                break
            }
        }

        // Releasing an instance that is already pooled throws IllegalStateException. The identity
        // scan makes release linear in count.
        check(!inPool) { "Already in the pool!" }

        if (count < items.size) {
            items[count] = instance
            count++
            return true
        }

        return false
    }
}
