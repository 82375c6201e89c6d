package service.m8

import skip.ui.Color
import skip.ui.View

/**
 * Wraps the view in ButtonStyleModifier with this background and casts back to the receiver type.
 */
public inline fun <R : View> R.customButtonStyle(backgroundColor: Color): R = modifier(ButtonStyleModifier(backgroundColor)) as R
