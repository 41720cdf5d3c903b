/*
 * Before a test, this rule clears e_2.E and runs onCreate again when E holds an object whose
 * application is not this test's. After a test, it always clears E.
 */
package testsupport

import com.zipoapps.premiumhelper.e_2
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * PremiumHelper's singleton is static, so under Robolectric it outlives the Application of the
 * test that started it. This rule starts it on the current test's Application (as the app's own
 * onCreate does) and drops it afterwards. Use it in every test that runs the real app.
 */
class FreshPremiumHelper : ExternalResource() {
    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        // When E is null, or its application is this one, before changes nothing, so after's
        // clearing leaves the next test's own startup alone.
        if (e_2.E != null && e_2.E!!.application !== app) {
            e_2.E = null
            app.onCreate()
        }
    }

    override fun after() {
        e_2.E = null
    }
}
