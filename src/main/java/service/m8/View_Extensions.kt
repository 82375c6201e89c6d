package service.m8

import skip.ui.Color
import skip.ui.View

/**
 * Wraps the view in ButtonStyleModifier with this background; the result is the modified view, not
 * the receiver's own type.
 */
public fun View.customButtonStyle(backgroundColor: Color): View = modifier(ButtonStyleModifier(backgroundColor))
