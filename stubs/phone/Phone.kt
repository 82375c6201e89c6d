// Stand-in for the phone and its user, and the app's start command (see README.md): it starts the
// server stand-in (stubs/server) on this machine, points the app's own `https_server_domain`
// preference at it, starts the app as the phone's launcher does (its launcher activity, with the
// app's own Application, manifest and resources, on a phone-sized screen, Robolectric being the
// phone), then follows a script of steps, one a line, as a person with the phone would:
//
//   tap <text>               touch the visible text (or icon description) on the screen
//   type <label>: <text>     touch the field with that label (no label: the last field) and type the text into it,
//                            over what it holds
//   wait [<text>]            let the app work until the screen settles (or until <text> shows)
//   back                     press the phone's back button
//   away                     switch to the phone's home screen and back to the app
//   screenshot [<name>]      save the screen as target/phone/<name>.png
//   # ...                    a comment (blank lines are skipped too)
//
// After each step it prints what the screen shows: plain texts, [tappable texts] and
// `field <label>: <content>`. Where the app hands off to another app (dialer, maps, browser,
// share sheet) it prints what was asked; the camera app (ACTION_IMAGE_CAPTURE) takes a small
// picture and hands it back. It gives the app nothing else: no screen, class or result of its own.
//
//   mvn -B -q test -Dtest=Phone -Dphone.script=stubs/phone/example.txt
package stubs.phone

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import service.m8.kit.Utility
import stubs.server.BackEnd
import java.io.File
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap
import java.util.jar.JarFile

@RunWith(Phone.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Phone {
    /**
     * Robolectric with the fonts for native graphics: they are copied once from the native runtime's
     * jar (which the build leaves off the class path, having no classes) to target/phone-fonts/, and
     * robolectric.nativeruntime.fontdir names them, before the phone starts.
     */
    class Runner(test: Class<*>) : RobolectricTestRunner(test) {
        init {
            val dir = File("target/phone-fonts/fonts/").absoluteFile
            if (!File(dir, "fonts.xml").isFile) {
                // the jar holding them: on the class path, or else where the build left it in the local Maven repository
                val jar = javaClass.classLoader.getResource("fonts/fonts.xml")?.path?.substringAfter("file:")?.substringBefore("!")
                    ?: File(System.getProperty("robolectric.dependency.dir"), "../../nativeruntime-dist-compat").walk()
                        .filter { it.name.startsWith("nativeruntime-dist-compat-") && it.name.endsWith(".jar") }.maxBy { it.name }.path
                JarFile(jar).use { j ->
                    j.entries().asSequence().filter { it.name.startsWith("fonts/") && !it.isDirectory }.forEach { e ->
                        File(dir.parentFile, e.name).apply { parentFile.mkdirs() }.outputStream().use { j.getInputStream(e).copyTo(it) }
                    }
                }
            }
            System.setProperty("robolectric.nativeruntime.fontdir", dir.path + "/")
        }
    }

    /** One thing on the screen: a text, a field or something to tap, where a finger can reach it. */
    private class Item(val texts: List<String>, val line: String, val window: Int, val root: View, val x: Float, val y: Float,
                       val tappable: Boolean, val owner: ViewRootForTest? = null, val node: SemanticsNode? = null, val field: Boolean = false)

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var activity: Activity
    private lateinit var launched: ActivityController<out Activity>
    private val answered = Collections.newSetFromMap(IdentityHashMap<Intent, Boolean>())
    /** What the app asked other apps to open (dialer, maps, browser, a viewer), oldest first. */
    val opened = mutableListOf<Intent>()
    private val shots = File("target/phone").apply { mkdirs() }

    @Test
    fun run() {
        val script = File(System.getProperty("phone.script") ?: "stubs/phone/example.txt")
        val backEnd = BackEnd()
        try {
            BackEnd.trustCertificate()
            Utility.setPreference("https_server_domain", backEnd.domain)
            println("phone: server stand-in on ${backEnd.domain}")
            start()
            follow(script)
            stop()
        } finally { backEnd.stop() }
    }

    /** Starts the app as the phone's launcher does, and lets it settle. */
    fun start() {
        // A phone draws a frame at each screen refresh, as its clock passes it; Robolectric's default is a frame whenever
        // one is asked for, which never lets the app settle while an animation (a spinner, say) asks for the next one.
        ShadowChoreographer.setPaused(true)
        // and each test's app is a new process, with its own data folder: the file provider's paths of an earlier one go
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("the app has no launcher activity")
        println("phone: starting ${launch.component?.className}")
        launched = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup()
        activity = launched.get()
        settle()
        show("start")
    }

    /** Closes the app, as the user swiping it away does: its screens stop and go. */
    fun stop() {
        if (activity.isDestroyed) return
        launched.pause().stop().destroy()
        // the frames the closing asked for are drawn, so that nothing of this start waits on a phone that is gone
        repeat(10) { idle(16) }
    }

    private fun follow(script: File) {
        script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEachIndexed { i, step ->
            val (verb, rest) = step.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> tap(rest)
                "type" -> { val (label, text) = rest.split(": ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }; type(label, text) }
                "wait" -> settle(until = rest.ifEmpty { null })
                "back" -> back()
                "away" -> leaveAndReturn()
                "scroll" -> scroll(down = when (rest) { "down" -> true; "up" -> false; else -> error("scroll down or scroll up, not '$step'") })
                "screenshot" -> screenshot(rest.ifEmpty { "step-${i + 1}" })
                else -> error("unknown step '$step' (tap, type, wait, back, away, scroll, screenshot)")
            }
            show("${i + 1}. $step")
            if (activity.isFinishing) return println("phone: the app is closed")
        }
    }

    // --- what the screen shows ------------------------------------------------------------------

    /** The app's windows, bottom first (the activity, then dialogs, sheets and menus on top). */
    private fun roots(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }
        .filter { it.isAttachedToWindow && it.visibility == View.VISIBLE }

    private fun items(): List<Item> = roots().flatMapIndexed { window, root ->
        val out = mutableListOf<Item>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is ViewRootForTest) nodes(window, root, v, v.semanticsOwner.rootSemanticsNode, out)
            else if (v is TextView && v.text.isNotEmpty()) {
                val at = IntArray(2).also { v.getLocationOnScreen(it) }
                val base = IntArray(2).also { root.getLocationOnScreen(it) }
                val text = v.text.toString()
                out += Item(listOf(text), if (v.isClickable) "[$text]" else text, window, root, at[0] - base[0] + v.width / 2f, at[1] - base[1] + v.height / 2f, v.isClickable)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        out
    }

    private fun nodes(window: Int, root: View, owner: ViewRootForTest, node: SemanticsNode, out: MutableList<Item>) {
        val c = node.config
        val b = node.boundsInRoot
        val onScreen = b.width > 0 && b.height > 0 && b.right > 0 && b.bottom > 0 && b.left < owner.view.width && b.top < owner.view.height &&
            c.getOrNull(SemanticsProperties.InvisibleToUser) == null
        if (onScreen) {
            val texts = (c.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text })
                .filter { it.isNotBlank() }
            val field = c.getOrNull(SemanticsActions.SetText) != null
            val tappable = c.getOrNull(SemanticsActions.OnClick) != null
            val line = when {
                field -> "field ${texts.joinToString(" ")}: ${c.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()}"
                texts.isEmpty() -> null
                tappable -> "[${texts.joinToString(" ")}]"
                else -> texts.joinToString(" ")
            }
            if (line != null) {
                val at = IntArray(2).also { owner.view.getLocationOnScreen(it) }
                val base = IntArray(2).also { root.getLocationOnScreen(it) }
                out += Item(texts, line, window, root, at[0] - base[0] + b.center.x, at[1] - base[1] + b.center.y, tappable, owner, node, field)
            }
        }
        node.children.forEach { nodes(window, root, owner, it, out) }
    }

    private val started = System.currentTimeMillis()
    private fun show(title: String) {
        println("== $title   [${System.currentTimeMillis() - started} ms]")
        items().forEach { println((if (it.window > 0) "   | " else "   ") + it.line) }
    }

    /** What a finger can reach: the items of the topmost window that shows any (a dialog over the app, say). */
    private fun reach(): List<Item> = items().let { all -> all.filter { it.window == all.maxOfOrNull { i -> i.window } } }

    /** The item showing [text] within reach: the whole text first, then a part of one; what can be tapped first, then the smallest. */
    private fun find(text: String, fields: Boolean = false): Item? {
        // the smallest thing showing it: a button, rather than the dialog around it
        val all = reach().filter { !fields || it.field }.sortedWith(compareByDescending<Item> { it.tappable }.thenBy { it.texts.size })
        return all.firstOrNull { it.texts.any { t -> t == text } } ?: all.firstOrNull { it.texts.any { t -> t.contains(text, ignoreCase = true) } }
    }

    private fun fail(why: String): Nothing {
        show("the screen")
        throw AssertionError("phone: $why")
    }

    // --- what a person does ---------------------------------------------------------------------

    /** A finger touching at ([x], [y]) and, moved by [dy] while down, dragging the screen. */
    private fun touch(root: View, x: Float, y: Float, dy: Float = 0f) {
        val at = IntArray(2).also { root.getLocationOnScreen(it) }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + at[0], y + at[1], 0).let {
            it.offsetLocation(-at[0].toFloat(), -at[1].toFloat())
            root.dispatchTouchEvent(it)
            it.recycle()
        }
        send(MotionEvent.ACTION_DOWN, y)
        if (dy != 0f) for (i in 1..10) { idle(16); send(MotionEvent.ACTION_MOVE, y + dy * i / 10) }
        idle(50)
        send(MotionEvent.ACTION_UP, y + dy)
        idle(16)
    }

    /** Touches the field labelled [label] (or the field after the text [label]) and types [text] over what it holds. */
    fun type(label: String, text: String) {
        val item = (if (label.isEmpty()) reach().lastOrNull { it.field } else find(label, fields = true)) ?: reach().let { all ->
            val at = all.indexOfFirst { it.texts.contains(label) }
            all.drop(at + 1).firstOrNull { at >= 0 && it.field }
        } ?: fail("no field '$label' on the screen")
        touch(item.root, item.x, item.y)
        settle(quiet = 300)
        val node = item.owner!!.semanticsOwner.rootSemanticsNode.let { r -> generateSequence(listOf(r)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten() }
            .firstOrNull { it.id == item.node!!.id } ?: error("the field '$label' went away when touched")
        if (node.config.getOrNull(SemanticsProperties.Focused) != true) node.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        // what the field held is selected and typed over
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        settle()
    }

    fun back() {
        val top = roots().last()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        settle()
    }

    /** Leaves the app for the phone's home screen and comes back to it, as a person switching apps does. */
    fun leaveAndReturn() {
        launched.pause().stop()
        settle(quiet = 300)
        launched.restart().resume()
        settle()
    }

    /** Touches the visible text (or icon description) [text], and lets the app answer. */
    fun tap(text: String) {
        // a person looks for it a moment, while the app is still on its way there
        val item = find(text) ?: settle(until = text, max = 10_000).let { find(text) } ?: fail("'$text' is not on the screen")
        touch(item.root, item.x, item.y)
        settle()
    }

    /** Drags the screen by most of its height: [down] to what is below, else to what is above. */
    fun scroll(down: Boolean) {
        val root = roots().last()
        val h = root.height * 0.6f
        touch(root, root.width / 2f, if (down) root.height * 0.8f else root.height * 0.2f, if (down) -h else h)
        settle()
    }

    /** Lets the app work until [text] shows. */
    fun waitFor(text: String, max: Long = 60_000) = settle(until = text, max = max)

    /** Lets the app work until [done] holds ([what] names it when it does not). */
    fun waitUntil(what: String, max: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + max
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("$what: not within ${max / 1000} s")
            idle(16)
            Thread.sleep(10)
        }
    }

    /** Whether [texts] show on the screen now, together in one thing (a row, say), each whole or as a part of a text. */
    fun shows(vararg texts: String) = items().any { item -> texts.all { text -> item.texts.any { it.contains(text, ignoreCase = true) } } }

    private fun screenshot(name: String) {
        val screen = activity.window.decorView
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        canvas.drawColor(Color.BLACK)
        for (root in roots()) {
            val at = place(root, screen)
            val lp = root.layoutParams as? WindowManager.LayoutParams
            if (root !== screen && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            canvas.save()
            canvas.translate(at.x.toFloat(), at.y.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val file = File(shots, "$name.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("phone: screenshot ${file.path} (${shot.width}x${shot.height})")
    }

    /** Where a window stands on the screen: by its gravity and offsets, as the window manager puts it. */
    private fun place(root: View, screen: View): Point {
        val lp = root.layoutParams as? WindowManager.LayoutParams
        if (root === screen || lp == null) return Point(0, 0)
        val out = Rect()
        Gravity.apply(lp.gravity, root.width, root.height, Rect(0, 0, screen.width, screen.height), lp.x, lp.y, out)
        return Point(out.left, out.top)
    }

    // --- the phone ------------------------------------------------------------------------------

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun idle(ms: Long) {
        // what the app changed off the main thread reaches the screen, as the phone's UI runtime has it do once a frame
        // (Robolectric keeps one process for many starts, and the runtime's own watcher may be left with an earlier one)
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // the screen's frame: a phone lays out what changed when it draws, which Robolectric does not do by itself
        for (owner in owners()) if (owner.hasPendingMeasureOrLayout) owner.measureAndLayoutForTest()
        handOffs()
    }

    private fun owners(): List<ViewRootForTest> = roots().flatMap { root ->
        generateSequence(listOf(root)) { l -> l.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<ViewRootForTest>().toList()
    }

    /** Lets the app run (its main thread and its own threads) until the screen stays the same for [quiet] ms, or [until] shows. */
    private fun settle(until: String? = null, quiet: Long = 1500, max: Long = 30_000) {
        val end = System.currentTimeMillis() + max
        var last = ""
        var since = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            idle(16)
            Thread.sleep(10)
            val items = items()
            val now = items.joinToString("\n") { it.line }
            // a screen with nothing to read on it (a loading logo, say) is still on its way
            if (now != last || now.isEmpty()) { last = now; since = System.currentTimeMillis() }
            if (until != null) {
                if (items.any { it.texts.any { t -> t.contains(until, ignoreCase = true) } }) return settle(quiet = 300)
            } else if (System.currentTimeMillis() - since >= quiet) return
        }
        if (until != null) fail("'$until' did not show within ${max / 1000} s")
    }

    /** What the app asked of other apps: shown, and the camera app's answer given. */
    private fun handOffs() {
        val shadow = shadowOf(activity)
        while (true) {
            val asked = shadow.nextStartedActivityForResult ?: break
            answered += asked.intent
            if (asked.requestCode < 0) { opened += asked.intent; println("phone: the app opens another app: ${describe(asked.intent)}") }
            else if (asked.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                val names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).orEmpty()
                println("phone: the app asks for ${names.joinToString()}: the user allows it")
                // Every permission asked is granted, where a real user might deny it.
                shadowOf(app).grantPermissions(*names)
                shadow.receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
            }
            else if (asked.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                @Suppress("DEPRECATION") val out = asked.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(70, 130, 180)) }
                val data = Intent()
                if (out != null) app.contentResolver.openOutputStream(out)!!.use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                else data.putExtra("data", picture)
                println("phone: camera app asked (${describe(asked.intent)}): takes a 64x48 picture${out?.let { " into $it" } ?: ""}")
                shadow.receiveResult(asked.intent, Activity.RESULT_OK, data)
            } else {
                println("phone: other app asked for a result (${describe(asked.intent)}): the user comes back without one")
                // Every other request for a result is cancelled, whatever a real app would return.
                shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
            }
        }
        while (true) {
            val started = shadowOf(app).nextStartedActivity ?: break
            if (started !in answered) { opened += started; println("phone: the app opens another app: ${describe(started)}") }
        }
    }

    @Suppress("DEPRECATION")
    private fun describe(intent: Intent): String = intent.toUri(0) +
        (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { " with ${describe(it)}" } ?: "") +
        (intent.getStringExtra(Intent.EXTRA_TEXT)?.let { " text=\"$it\"" } ?: "")
}
