package service.m8

import androidx.compose.ui.platform.LocalContext
import service.m8.data.Form
import skip.lib.Tuple3
import skip.ui.Button
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.View

/**
 * Fills in a form for a job: the form page is opened in the browser, which saves the response on
 * the server; onDidSave is told when the user comes back from it.
 */
internal class JFormWriterView(private val templateID: String, private val regardingObjectUUID: String, private val onDidSave: ((Tuple3<JobForm, String, JobVM.WriterAction?>) -> Unit)? = null): View {
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            val context = LocalContext.current
            // Built once per composition, so the same URL is opened and reported to onDidSave.
            val url = Form.getFormURL(formUUID = templateID, regardingObject = "job", regardingObjectUUID = regardingObjectUUID)
            // Opened on appear and again on each tap. onDidSave fires on every disappear with
            // openedInBrowser, without checking whether the form was saved.
            Button("Open Form", action = { -> IntentUtility.openInBrowser(context = context, url = url) })
                .onAppear { -> IntentUtility.openInBrowser(context = context, url = url) }
                .onDisappear { -> onDidSave?.invoke(Tuple3(JobForm(formUUID = templateID, regardingObjectUUID = regardingObjectUUID), url, JobVM.WriterAction.openedInBrowser)) }
                .Compose(composectx)
            ComposeResult.ok
        }
    }
}

/**
 * A form written for a job: the form and the job it is about.
 */
internal class JobForm(internal val formUUID: String, internal val regardingObjectUUID: String)

internal class JobVM {
    /**
     * What the form writer did with a form.
     */
    internal enum class WriterAction {
        openedInBrowser
    }
}
