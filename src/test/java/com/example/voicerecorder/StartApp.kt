/*
 * Boots the app under Robolectric the way the launcher would and records what its first screen
 * shows. start() finds the launcher activity through the manifest's launch intent and drives it
 * until it is visible. It prints the texts that are shown, collected by the recursive visibleTexts
 * walk, then draws the decor view into a bitmap and writes it out as a PNG. FreshPremiumHelper
 * runs as a rule around the whole run.
 */
package com.example.voicerecorder

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import testsupport.FreshPremiumHelper

/**
 * Starts the app as a user does and shows its first screen: Robolectric boots the Application from
 * the manifest, the launcher activity opens, its visible texts are printed and a screenshot of it
 * is saved as target/start-screen.png (under the build folder given by -DbuildDir).
 *
 * Not a test of the normal run (its name matches none of surefire's test patterns); run it with
 * `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher entry decides which activity opens; the !! fails the run at once
        // if the package declares none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass lets buildActivity take the class named in the intent, and throws if that
        // class is not an Activity.
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // visible() attaches the window, so the decor view is laid out and has a non-zero size for
        // the bitmap below.
        val activity = Robolectric.buildActivity(launcher, intent).setup().visible().get()

        println("Application: ${app.javaClass.name}")
        println("Launcher screen: ${activity.javaClass.name}")
        println("Visible texts:")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }

        val root = activity.window.decorView
        // The bitmap takes the laid-out decor size, which the w411dp-h891dp qualifiers set; NATIVE
        // graphics mode makes draw() paint real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The folder comes from the screenshot.dir system property, or the relative folder target
        // when it is unset.
        val file = File(System.getProperty("screenshot.dir", "target"), "start-screen.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /** The texts of the shown text views, top to bottom in view order. */
    private fun visibleTexts(view: View): List<String> = when {
        // A view that is not shown hides its whole subtree, so nothing under it is walked.
        !view.isShown -> emptyList()
        // Null or blank texts are dropped, so an empty label adds no line.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        // Children are visited in index order, so the result is a depth-first walk.
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
