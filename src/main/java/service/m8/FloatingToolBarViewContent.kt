/*
 * Lays out the floating toolbar's five buttons in order: network update, phone, forms, camera,
 * note. The forms button gets the whole view model and the others get its job. Each callback
 * ignores its argument and adds one to toolBar.diaryItemsChanged, so an action from any button
 * bumps the same counter.
 */
package service.m8

import androidx.compose.runtime.Composable

import service.m8.data.Attachment
import service.m8.data.Note

import skip.ui.ComposeContext
import skip.ui.ComposeResult

internal class FloatingToolBarViewContent(val toolBar: FloatingToolBarView) {
    val content: @Composable (ComposeContext) -> ComposeResult = { composectx: ComposeContext ->
        FloatingToolbarNetworkUpdateButton(toolBar.viewModel.job, { _ -> toolBar.diaryItemsChanged += 1 }).Compose(composectx)
        FloatingToolbarPhoneButton(toolBar.viewModel.job, { toolBar.diaryItemsChanged += 1 }).Compose(composectx)
        FloatingToolbarFormsButton(toolBar.viewModel, { _ -> toolBar.diaryItemsChanged += 1 }).Compose(composectx)
        FloatingToolbarCameraButton(toolBar.viewModel.job, { _: Attachment -> toolBar.diaryItemsChanged += 1 }).Compose(composectx)
        FloatingToolbarNoteButton(toolBar.viewModel.job, { _ -> toolBar.diaryItemsChanged += 1 }).Compose(composectx)
        ComposeResult.ok
    }
}
