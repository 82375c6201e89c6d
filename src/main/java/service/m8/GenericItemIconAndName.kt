/*
 * Draws an item's icon, when it has one, from the module bundle, followed by its name in the
 * primary color.
 */
package service.m8

import skip.foundation.Bundle
import skip.ui.Color
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ContentMode
import skip.ui.Edge
import skip.ui.Image
import skip.ui.Text
import skip.ui.View

internal fun GenericItemIconAndName(item: GenericItem): View {
  return ComposeBuilder { composectx: ComposeContext ->
    item.iconName?.let { iconName ->
      Image(iconName, bundle = Bundle.module)
          .resizable()
          .aspectRatio(contentMode = ContentMode.fit)
          .frame(width = 36.0, height = 36.0)
          .padding(Edge.Set.horizontal, 12.0)
          .padding(Edge.Set.vertical, -6.0)
          .Compose(composectx)
    }
    Text(item.name).foregroundColor(Color.primary).Compose(composectx)
    ComposeResult.ok
  }
}
