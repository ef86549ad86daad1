/*
 * Launches MainActivity against the stubbed backend in a 960 by 540 dp xhdpi Robolectric window,
 * waits for a text, prints the semantics tree and saves a PNG of the decor view. Native graphics
 * mode lets view.draw render real pixels into the bitmap.
 */
package com.tormevan.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.tormevan.launchApp
import com.tormevan.useTestBackend
import com.tormevan.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host part (README): starts the backend replacement, launches the app logged
 * out under Robolectric, prints the texts on the screen and writes target/screenshot.png.
 * Not a test: run it with `-Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class AppLauncher {
    /**
     * An empty compose rule attaches to the activity the scenario launches instead of creating its
     * own.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        useTestBackend()
        launchApp().use { scenario ->
            compose.waitForText(System.getProperty("tormevan.launch.wait", "Entrar"))
            // Every root is walked, so content in separate windows such as dialogs is printed too.
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
                fun print(node: androidx.compose.ui.semantics.SemanticsNode) {
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                    // Empty field contents are skipped; the text, field and icon prefixes tell the
                    // three kinds apart.
                    node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotEmpty()) println("field: $it") }
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("icon: $it") }
                    node.children.forEach(::print)
                }
                print(root)
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap matches the decor view's laid-out size; PNG is lossless, so the
                // quality of 100 has no effect.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, and the target folder must
                // already exist for the stream to open.
                File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: target/screenshot.png")
            }
        }
    }
}
