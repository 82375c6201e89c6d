/*
 * Shows SpinningLogoContent in a 100-by-100 frame that rotates, with spring and ease-in-out
 * animations set to repeat forever. Three Boolean flags are held in State wrappers. ComposeContent
 * replaces each wrapper with a remembered one before the body is built, so the flags persist
 * across recompositions. onAppear sets all three flags to true, which turns the rotation on and
 * drives the animations keyed to isRepeatOn.
 */
package service.m8

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import skip.ui.Angle
import skip.ui.Animation
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.State
import skip.ui.View
import skip.ui.ZStack

// Logo that rotates and keeps animating once it appears.
class SpinningLogoView: View {
    internal var isRepeatOn: Boolean
        get() = _isRepeatOn.wrappedValue
        set(newValue) {
            _isRepeatOn.wrappedValue = newValue
        }
    /**
     * The constructor seeds this wrapper, then ComposeContent replaces it with the remembered
     * instance, so isRepeatOn reads and writes the remembered state.
     */
    internal var _isRepeatOn: State<Boolean>
    internal var isRepeatOn2: Boolean
        get() = _isRepeatOn2.wrappedValue
        set(newValue) {
            _isRepeatOn2.wrappedValue = newValue
        }
    internal var _isRepeatOn2: State<Boolean>
    internal var isRotating: Boolean
        get() = _isRotating.wrappedValue
        set(newValue) {
            _isRotating.wrappedValue = newValue
        }
    internal var _isRotating: State<Boolean>

    /**
     * Each rotationEffect gives 180 degrees when isRotating is true and 0 when it is false.
     */
    override fun body(): View {
        return ComposeBuilder { composectx: ComposeContext ->
            ZStack { ->
                ComposeBuilder { composectx: ComposeContext ->
                    ComposeBuilder(SpinningLogoContent(this@SpinningLogoView)).Compose(composectx)
                    ComposeResult.ok
                }
            }
            .frame(width = 100.0, height = 100.0)
            .rotationEffect(Angle.degrees(if (isRotating) 180.0 else 0.0))
            .rotationEffect(if (isRotating) Angle.degrees(180.0) else Angle.degrees(0.0))
            .animation(
                Animation
                    .spring(duration = 1.0)
                    .repeatForever(),
                value = isRepeatOn)
            .animation(
                Animation
                    .easeInOut(5.0)
                    .repeatForever(),
                value = isRepeatOn)
            .onAppear { ->
                isRepeatOn = true
                isRepeatOn2 = true
                // Both animations take isRepeatOn as their value, so its change from false to true
                // here is what starts them.
                isRotating = true
            }.Compose(composectx)
        }
    }

    // Keeps the state values across recompositions.
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun ComposeContent(composectx: ComposeContext) {
        // rememberSaveable runs its initializer only on first composition, so the constructor's
        // State is used once and later passes get the saved instance back.
        val rememberedisRepeatOn by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isRepeatOn) }
        _isRepeatOn = rememberedisRepeatOn
        val rememberedisRepeatOn2 by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isRepeatOn2) }
        _isRepeatOn2 = rememberedisRepeatOn2
        val rememberedisRotating by rememberSaveable(stateSaver = composectx.stateSaver as Saver<State<Boolean>, Any>) { mutableStateOf(_isRotating) }
        _isRotating = rememberedisRotating

        // This must run after the reassignments above, so that body reads the remembered states.
        super.ComposeContent(composectx)
    }

    /**
     * With the defaults all false, the change made in onAppear is a real change of value.
     */
    constructor(isRepeatOn: Boolean = false, isRepeatOn2: Boolean = false, isRotating: Boolean = false) {
        this._isRepeatOn = State(isRepeatOn)
        this._isRepeatOn2 = State(isRepeatOn2)
        this._isRotating = State(isRotating)
    }
}
