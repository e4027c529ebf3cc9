package harness

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import common.State

import core.App

import io.reactivex.disposables.CompositeDisposable

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

import server.Backend

import ui.StartActivity
import ui.profileUI.PaymentGateActivity

import java.io.File

/**
 * A test of the running app: the real App from the manifest, pointed at the backend stand-in (-Denvironment=local),
 * which starts fresh for each test. Activities are launched as the app starts them and driven as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startBackend() {
        backend = Backend().start()
        // The process comes to the foreground now that the stand-in is up, so the App's sockets connect at once (a
        // second test of a class has a new App the process lifecycle does not follow).
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).apply {
            currentState = Lifecycle.State.CREATED
            currentState = Lifecycle.State.RESUMED
        }
        // The host's media player plays any source the app sets (videos, ringtones) as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun stopBackend() {
        // The sockets' client and lifecycle are process-wide: this App's subscriptions would send its Subscribe on the
        // next test's socket, so they end with the test.
        App::class.java.getDeclaredField("compositeDisposable").apply { isAccessible = true }.get(app).let { (it as CompositeDisposable).dispose() }
        backend.stop()
    }

    /** Runs the main looper until [condition] holds; answers from the stand-in arrive on other threads. */
    fun until(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    /** Runs until the stand-in has the signed-in user's streaming socket subscribed (the app's, some time after its sign-in). */
    fun untilStreamingSubscribed() = until { backend.streaming.subscribed(app.session.blockingFirst().userOrNull!!.id.toLong()) }

    /** The launcher screen, as the app opens it after its environment is set (no environment picker). */
    fun start(): StartActivity = launch(Intent(app, StartActivity::class.java).putExtra("ENV_SELECTOR", false))

    /** The host's controller of each activity launched, which moves it through its lifecycle. */
    private val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()

    /** Creates, starts and resumes the activity that [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> launch(intent: Intent): A =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().also { controllers[it.get()] = it }.get()

    /** The next activity the app starts, launched. */
    fun <A : Activity> next(): A {
        var intent: Intent? = null
        until { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return launch(intent!!)
    }

    /** From the start through the sign-in screen with this seeded account, to the screen that follows. */
    fun <A : Activity> signIn(email: String, password: String): A {
        logIn(email, password)
        return next()
    }

    /** From the start to the sign-in screen, where this seeded account signs in. */
    fun logIn(email: String, password: String) {
        start()
        next<Activity>().click(R.id.start_login_register_login_button)
        next<Activity>().apply {
            type(R.id.login_mail_nick, email)
            type(R.id.login_password, password)
            click(R.id.login_basic_button)
        }
    }

    fun string(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Whether any view of the activity's window shows [text] (snackbars included). */
    fun Activity.shows(text: String): Boolean {
        fun View.find(): Boolean = (this is TextView && this.text.toString() == text && isShown) ||
            (this is android.view.ViewGroup && (0 until childCount).any { getChildAt(it).find() })
        return window.decorView.find()
    }

    /** Runs until the app starts an activity of class [A], dropping the ones started before it. */
    inline fun <reified A : Activity> nextOf(): A {
        var intent: Intent? = null
        until { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == A::class.java.name }?.also { intent = it } != null }
        return launch(intent!!)
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { until { true } }
    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Picks the 100 credits in a products sheet's [list]. */
    fun findsProduct(list: RecyclerView) = (0 until list.childCount).map(list::getChildAt)
        .firstOrNull { it.findViewById<TextView>(R.id.purchasing_item_label_text).text == "100 credits" }
        ?.findViewById<View>(R.id.purchasing_item_button)?.performClick() != null

    /**
     * Pays on the payment gate [from] opens (the stand-in's test-only payment, then the gate's redirect) and hands its result
     * back as the host does: [from] is paused and stopped under the gate, and gets the result once started again, before it
     * resumes.
     */
    fun pay(from: Activity, wait: (() -> Boolean) -> Unit = this::until) {
        var gate: Intent? = null
        wait { generateSequence { shadowOf(from).nextStartedActivityForResult?.intent }
            .firstOrNull { it.component?.className == PaymentGateActivity::class.java.name }?.also { gate = it } != null }
        val screen = controllers.getValue(from).pause().stop()
        val page = launch<PaymentGateActivity>(gate!!)
        val web = page.findViewById<WebView>(R.id.payment_gate_webview)
        wait { shadowOf(web).lastLoadedUrl != null }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, backend.payCard(shadowOf(web).lastLoadedUrl))
        screen.restart()
        shadowOf(from).receiveResult(gate, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        screen.resume()
    }

    /** Taps [view] to open the photo picker and picks a seeded image there, as a file. */
    fun Activity.pickPhoto(view: Int) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(view)
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(backend.store[Backend.bucket, "photos/user1.png"]!!) }
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    /** Runs the crop screen the activity started and hands its result back. */
    fun Activity.cropPhoto() {
        val request = shadowOf(this).nextStartedActivityForResult.intent
        val crop = launch<Activity>(request)
        shadowOf(this).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** Runs until the object store holds [count] uploads and the last upload's result reached the app. */
    fun uploaded(count: Int) = until {
        backend.store.objects.keys.count { it.startsWith("${Backend.bucket}/uploads/") } == count &&
            app.registrationProfilePhoto.blockingFirst() is State.Value
    }
}
