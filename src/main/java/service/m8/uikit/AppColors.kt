package service.m8.uikit

import skip.ui.Color
import skip.ui.ColorScheme

/**
 * The app's brand tint, used for buttons, links and highlights.
 */
val Color.Companion.appTint: Color
    get() = appTintColor

/**
 * The components are fractions from 0 to 1, not 0 to 255.
 */
private val appTintColor = Color(red = 0.95, green = 0.45, blue = 0.13)

/**
 * System-like colours that follow the light or dark scheme.
 */
object SMColor {
    // Only the dark scheme gets the near-black grey; every other scheme gets white.
    fun secondarySystemGroupedBackground(at: ColorScheme): Color =
        if (at == ColorScheme.dark) Color(red = 0.11, green = 0.11, blue = 0.12) else Color.white
}
