/*
 * Resets the database singleton by reflection on its static INSTANCE field, both before each test
 * and after it.
 */
package testsupport

import com.example.voicerecorder.databases.RecorderDatabase
import org.junit.rules.ExternalResource

/**
 * RecorderDatabase keeps one instance per process, while Robolectric gives each test a new
 * application and files. This rule drops the instance before and after each test, so the app opens
 * the test's own database file.
 */
class FreshDatabase : ExternalResource() {
    override fun before() = reset()

    override fun after() = reset()

    private fun reset() {
        // getDeclaredField throws NoSuchFieldException if RecorderDatabase has no field of that
        // name; get(null) reads it as a static.
        val field = RecorderDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as RecorderDatabase?)?.close()
        field.set(null, null)
    }
}
