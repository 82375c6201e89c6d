package service.m8

import service.m8.data.Attachment
import skip.ui.Binding
import skip.ui.View

/**
 * The camera as a modifier: the view it is called on stays as it is, and CameraView presents the
 * camera over it while isPresented is true, handing each photo taken to onCapture.
 */
internal fun View.CameraView(isPresented: Binding<Boolean>, onCapture: (Attachment) -> Unit): View = CameraView(this, isPresented, onCapture)
