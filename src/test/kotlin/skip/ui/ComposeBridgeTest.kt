package skip.ui

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The rules the compiled-form callers rely on, which only fail at run time. */
@RunWith(RobolectricTestRunner::class)
class ComposeBridgeTest {
    /** A compiled-form body: an object typed (ComposeContext, Composer, Int) -> ComposeResult. */
    private object Lowered : (ComposeContext, Composer, Int) -> ComposeResult {
        override fun invoke(ctx: ComposeContext, composer: Composer, changed: Int): ComposeResult {
            composer.startReplaceGroup(1)
            Text(verbatim = "lowered").Compose(ctx, composer, changed and 0xe or (Text.`$stable` shl 3))
            composer.endReplaceGroup()
            return ComposeResult.ok
        }
    }

    /** A view keeping a State the way the app's views do. */
    private class Counter : View {
        private var _count = State(Any())

        override fun body(): View = ComposeBuilder { ctx -> ComposeBuilder(Lowered).Compose(ctx) }

        @Composable
        @Suppress("UNCHECKED_CAST")
        override fun ComposeContent(context: ComposeContext) {
            val remembered by rememberSaveable(stateSaver = context.stateSaver as Saver<State<Any>, Any>) { mutableStateOf(_count) }
            _count = remembered
            super.ComposeContent(context)
        }
    }

    @Test
    fun compiledFormComposesAndStateSurvivesSaving() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        controller.get().setContent { PresentationRoot(ColorScheme.light, ComposeContext()) { Counter().Compose(it) } }
        ShadowLooper.idleMainLooper()
        controller.saveInstanceState(android.os.Bundle())
        val compose = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach { walk(it) }
        }
        walk((compose.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        assertTrue("texts=$texts", "lowered" in texts)
        // closed, with the frames that asks for drawn: a frame left pending stalls the next test's screens
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }
}
