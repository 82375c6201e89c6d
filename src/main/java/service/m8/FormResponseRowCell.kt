/*
 * Lays out a form row: the primary text in a column 112 wide, then the optional secondary text,
 * then a spacer that pushes both to the leading edge.
 */
package service.m8

import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.HStack
import skip.ui.Spacer
import skip.ui.Text
import skip.ui.View

internal fun FormResponseRowCell(text: String, secondaryText: String?): View {
  return ComposeBuilder { composectx: ComposeContext ->
    HStack { ->
      ComposeBuilder { composectx: ComposeContext ->
        Text(text).Compose(composectx)
        ComposeResult.ok
      }
    }.frame(width = 112.0).Compose(composectx)
    // When secondaryText is null, the row holds only the fixed column and the spacer.
    if (secondaryText != null) {
      Text(secondaryText).Compose(composectx)
    }
    Spacer().Compose(composectx)
    ComposeResult.ok
  }
}
