/*
 * Holds a pointer id with an optional starting offset.
 */
package org.burnoutcrew.reorderable

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId

internal data class StartDrag(val id: PointerId, val offset: Offset? = null)
