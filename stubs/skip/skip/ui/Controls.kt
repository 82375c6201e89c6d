// Stand-in for the skip.ui runtime (no registry serves it): texts, images, buttons, fields and
// the other leaf views, each drawn with a material3 or foundation composable. Only the members
// the app calls.
package skip.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment as ComposeAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import skip.foundation.Bundle
import skip.foundation.URL
import androidx.compose.foundation.Image as ComposeImage
import androidx.compose.foundation.layout.Spacer as ComposeSpacer
import androidx.compose.material3.Text as MaterialText
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.text.style.TextAlign as ComposeTextAlign

class LocalizedStringKey(stringLiteral: String) {
    val value: String = stringLiteral

    constructor(stringInterpolation: StringInterpolation) : this(stringInterpolation.string.toString())

    class StringInterpolation(literalCapacity: Int = 0, interpolationCount: Int = 0) {
        internal val string = StringBuilder()

        fun appendLiteral(literal: String) {
            string.append(literal)
        }

        fun appendInterpolation(value: Any?) {
            string.append(value ?: "nil")
        }
    }

    override fun toString(): String = value
}

class Text private constructor(internal val string: String, private val isBold: Boolean) : View {
    constructor(verbatim: String) : this(verbatim, false)
    constructor(key: LocalizedStringKey) : this(key.value, false)

    override fun bold(isActive: Boolean): Text = Text(string, isActive)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val env = LocalEnv.current
        val font = env.font ?: Font.body
        val weight = if (isBold || env.bold) FontWeight.Bold else (env.weight ?: font.weight)?.let { FontWeight(it.value) }
        MaterialText(
            string, context.modifier,
            color = env.foreground?.asColor(1.0, context) ?: ComposeColor.Unspecified,
            fontSize = font.size.sp, fontWeight = weight,
            fontFamily = if (env.monospaced || font.design == Font.Design.monospaced) FontFamily.Monospace else null,
            textDecoration = if (env.strikethrough) TextDecoration.LineThrough else null,
            textAlign = when (env.textAlignment) {
                TextAlignment.center -> ComposeTextAlign.Center
                TextAlignment.trailing -> ComposeTextAlign.End
                else -> null
            },
            maxLines = env.lineLimit ?: Int.MAX_VALUE, overflow = TextOverflow.Ellipsis,
        )
    }

    companion object : StableCompanion
}

class Label : View {
    private val title: String
    internal val systemImage: String

    constructor(title: String, systemImage: String) {
        this.title = title
        this.systemImage = systemImage
    }

    constructor(titleKey: LocalizedStringKey, systemImage: String) : this(titleKey.value, systemImage)

    internal val text: Text get() = Text(verbatim = title)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        Row(context.modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = ComposeAlignment.CenterVertically) {
            Image(systemName = systemImage).Compose(ComposeContext())
            text.Compose(ComposeContext())
        }
    }
}

/** An image from the app's assets (by name), a symbol, or loaded pixels. */
class Image private constructor(private val name: String?, private val bitmap: ImageBitmap?, private val isSystem: Boolean, private val isResizable: Boolean) : View {
    enum class TemplateRenderingMode { template, original }

    constructor(name: String) : this(name, null, false, false)
    constructor(name: String, bundle: Bundle?) : this(name, null, false, false)
    constructor(systemName: String, variableValue: Double? = null) : this(systemName, null, true, false)
    internal constructor(bitmap: ImageBitmap) : this(null, bitmap, false, false)

    fun resizable(): Image = Image(name, bitmap, isSystem, true)

    fun renderingMode(renderingMode: TemplateRenderingMode?): Image = this

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val assets = LocalContext.current.assets
        val pixels = bitmap ?: remember(name) { name?.let { loadBitmap { assets.open("$it.png") } } }
        val env = LocalEnv.current
        if (pixels != null) {
            val fill = env.contentMode == ContentMode.fill
            val modifier = when {
                !isResizable -> context.modifier
                env.contentMode == ContentMode.fit -> context.modifier.aspectRatio(pixels.width.toFloat() / pixels.height)
                else -> context.modifier.fillMaxSize()
            }
            val scale = when {
                !isResizable -> ContentScale.None
                fill -> ContentScale.Crop
                env.contentMode == ContentMode.fit -> ContentScale.Fit
                else -> ContentScale.FillBounds
            }
            ComposeImage(pixels, name, modifier, contentScale = scale)   // an asset image is described by its name too
            return
        }
        val tint = env.foreground?.asColor(1.0, context) ?: LocalContentColor.current
        val size = if (isResizable) Modifier.fillMaxSize() else Modifier.size(((env.font ?: Font.body).size * 1.2).dp)
        // A name that is neither an asset nor a known symbol shows as a plain placeholder; a symbol is
        // described by its name, as an icon-only button is announced.
        if (name.isNullOrEmpty()) Box(context.modifier.then(size)) else Icon(symbols[name] ?: Icons.Filled.Star, name, context.modifier.then(size), tint = tint)
    }

    companion object : StableCompanion {
        private val symbols = mapOf(
            "checkmark" to Icons.Filled.Check, "xmark" to Icons.Filled.Close, "house" to Icons.Filled.Home,
            "info.circle" to Icons.Filled.Info, "list.bullet" to Icons.AutoMirrored.Filled.List, "person" to Icons.Filled.Person,
            "gear" to Icons.Filled.Settings, "bell" to Icons.Filled.Notifications, "ellipsis" to Icons.Filled.MoreVert,
            "play.rectangle" to Icons.Filled.PlayArrow, "square.and.arrow.up" to Icons.Filled.Share,
            "icloud.and.arrow.down" to Icons.Filled.Refresh, "rectangle.grid.3x2" to Icons.Filled.Menu,
        )
    }
}

internal fun loadBitmap(open: () -> java.io.InputStream): ImageBitmap? =
    try {
        open().use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
    } catch (e: Exception) {
        null
    }

/** An image loaded off the main thread from a file, asset or web URL. */
class AsyncImage(private val url: URL?, private val scale: Double = 1.0, private val content: ((Image) -> View)? = null, private val placeholder: (() -> View)? = null) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val assets = LocalContext.current.assets
        val bitmap by produceState<ImageBitmap?>(null, url) {
            val address = url?.absoluteString ?: return@produceState
            value = withContext(Dispatchers.IO) {
                loadBitmap {
                    when {
                        address.startsWith("file:///android_asset/") -> assets.open(address.removePrefix("file:///android_asset/"))
                        url.isFileURL -> java.io.File(url.path).inputStream()
                        else -> java.net.URL(address).openStream()
                    }
                }
            }
        }
        val loaded = bitmap
        val view = when {
            loaded != null -> content?.invoke(Image(loaded)) ?: Image(loaded).resizable()
            else -> placeholder?.invoke() ?: EmptyView()
        }
        view.Compose(context)
    }
}

class Button : View {
    private val action: () -> Unit
    private val label: () -> View

    constructor(action: () -> Unit, label: () -> View) {
        this.action = action
        this.label = label
    }

    constructor(title: String, action: () -> Unit) : this(action, { Text(verbatim = title) })
    constructor(titleKey: LocalizedStringKey, action: () -> Unit) : this(action, { Text(titleKey) })

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val env = LocalEnv.current
        val tint = if (env.disabled) Color.gray else env.foreground ?: env.tint ?: Color.accentColor
        val modifier = context.modifier.then(if (context.fillRow) Modifier.fillMaxWidth() else Modifier)
            .clickable(enabled = !env.disabled, role = Role.Button) {
                action()
                env.afterAction?.invoke()
            }
        CompositionLocalProvider(LocalEnv provides env.copy(foreground = tint)) {
            Box(modifier, contentAlignment = if (context.fillRow) ComposeAlignment.CenterStart else ComposeAlignment.Center) {
                label().Compose(ComposeContext())
            }
        }
    }

    companion object : StableCompanion
}

class Toggle(private val isOn: Binding<Boolean>, private val label: () -> View) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val on = isOn.wrappedValue
        Row(context.modifier.fillMaxWidth().toggleable(on, role = Role.Switch) { isOn.wrappedValue = it }, verticalAlignment = ComposeAlignment.CenterVertically) {
            Box(Modifier.weight(1f)) { label().Compose(ComposeContext()) }
            Switch(checked = on, onCheckedChange = null)
        }
    }
}

/** A one-line text field; SecureField hides what is typed and TextEditor takes many lines. */
open class TextField internal constructor(private val title: String, private val text: Binding<String>, private val secure: Boolean, private val lines: Int) : View {
    constructor(title: String, text: Binding<String>) : this(title, text, false, 1)
    constructor(titleKey: LocalizedStringKey, text: Binding<String>) : this(titleKey.value, text, false, 1)

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        OutlinedTextField(
            text.wrappedValue, { text.wrappedValue = it }, context.modifier.fillMaxWidth(),
            enabled = !LocalEnv.current.disabled,
            placeholder = if (title.isEmpty()) null else ({ MaterialText(title) }),
            singleLine = lines == 1, minLines = lines,
            visualTransformation = if (secure) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = if (secure) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default,
        )
    }
}

class SecureField(title: String, text: Binding<String>) : TextField(title, text, true, 1)

class TextEditor(text: Binding<String>) : TextField("", text, false, 5)

class ProgressView(value: Double?, private val total: Double = 1.0) : View {
    private val value = value ?: 0.0
    private var indeterminate = false

    constructor() : this(null) {
        indeterminate = true
    }

    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val tint = LocalEnv.current.tint?.asColor(1.0, context)
        when {
            indeterminate -> CircularProgressIndicator(context.modifier.size(24.dp), color = tint ?: androidx.compose.material3.ProgressIndicatorDefaults.circularColor)
            else -> LinearProgressIndicator({ (value / total).toFloat() }, context.modifier.fillMaxWidth())
        }
    }

    companion object : StableCompanion
}

/** Offers [item] to other apps through the system share sheet. */
class ShareLink(private val item: Any) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val activity = LocalContext.current
        Button({
            val send = android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain").putExtra(android.content.Intent.EXTRA_TEXT, item.toString())
            activity.startActivity(android.content.Intent.createChooser(send, null).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
        }, { Image(systemName = "square.and.arrow.up") }).Compose(context)
    }
}

class Spacer(private val minLength: Double? = null) : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        val column = context.column
        val row = context.row
        val grow = when {
            column != null -> with(column) { Modifier.weight(1f) }
            row != null -> with(row) { Modifier.weight(1f) }
            else -> Modifier.size((minLength ?: 0.0).dp)
        }
        ComposeSpacer(context.modifier.then(grow))
    }

    companion object : StableCompanion
}

class Divider : View {
    @Composable
    override fun ComposeContent(context: ComposeContext) {
        if (context.row != null) VerticalDivider(context.modifier) else HorizontalDivider(context.modifier)
    }
}
