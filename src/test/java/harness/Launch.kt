package harness

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.konektr.android.R

import java.io.File

import org.junit.Test
import org.robolectric.annotation.GraphicsMode

import ui.sessionUI.LoginActivity
import ui.sessionUI.StartLoginRegister

/**
 * The start command (README): the stand-in, the real App, StartActivity and every activity it goes on to start, each
 * screen's visible text printed and a PNG of it saved under target/screens/. With -Dlaunch.email and
 * -Dlaunch.password (a seeded account) it signs in on the sign-in screen and goes on to home.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch : AppTest() {
    private val email: String? = System.getProperty("launch.email")
    private val password: String? = System.getProperty("launch.password")

    @Test
    fun launch() {
        var activity: Activity? = start()
        var index = 0
        while (activity != null) {
            until { true }
            show(activity, ++index)
            when {
                email != null && activity is StartLoginRegister -> activity.click(R.id.start_login_register_login_button)
                email != null && activity is LoginActivity -> {
                    activity.type(R.id.login_mail_nick, email)
                    activity.type(R.id.login_password, password.orEmpty())
                    activity.click(R.id.login_basic_button)
                }
            }
            activity = runCatching { next<Activity>() }.getOrNull()
        }
    }

    private fun show(activity: Activity, index: Int) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.name}")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$index-${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (${file.path})")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
