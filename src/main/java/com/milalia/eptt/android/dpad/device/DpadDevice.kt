/*
 * Translates Android key events into logging, an optional back handler and overridable hooks, and
 * reports whether each key was consumed. onKeyEvent passes only down and up actions to
 * handleKeyEvent. On each press, handleKeyEvent also publishes a DpadKeyEvent to keyEventFlow from
 * a coroutine in the caller's scope, then dispatches by key code. Subclasses fit it to a device by
 * overriding the direction, accept and PTT hooks and the key-code getters for extra buttons.
 */
package com.milalia.eptt.android.dpad.device

import android.app.Activity
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_CALL
import android.view.KeyEvent.KEYCODE_DEL
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_MENU
import android.view.KeyEvent.KEYCODE_VOLUME_DOWN
import android.view.KeyEvent.KEYCODE_VOLUME_MUTE
import android.view.KeyEvent.KEYCODE_VOLUME_UP
import android.view.View

import app.dpad.devices.KeyEventFilter

import com.milalia.eptt.jcommon.Debugger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

open class DpadDevice {

    /**
     * Created with no replay and no buffer, so emit suspends until current collectors take the
     * value, and a press is lost if nobody is collecting at that moment.
     */
    val keyEventFlow = MutableSharedFlow<DpadKeyEvent>()

    @JvmField
    var activity: Activity? = null

    /**
     * When null, back presses are only logged and never consumed.
     */
    var backListener: KeyEventFilter? = null

    /**
     * A null event makes the when subject null and falls to else, as do actions other than down
     * and up, so those return false.
     */
    fun onKeyEvent(event: KeyEvent?, scope: CoroutineScope, view: View?): Boolean {
        return when (event?.action) {
            ACTION_DOWN -> {
                return handleKeyEvent(scope, event.keyCode, event, true, view)
            }
            ACTION_UP -> {
                val keyCode = event.keyCode
                handleKeyEvent(scope, keyCode, event, false, view)
            }
            else -> {
                false
            }
        }
    }

    /**
     * Returns true if consumed.
     */
    fun handleKeyEvent(
        scope: CoroutineScope,
        keyCode: Int,
        event: KeyEvent?,
        down: Boolean,
        focusedView: View?,
    ): Boolean {

        // Stays false unless a branch sets it, so keys without a hook or listener pass on
        // unconsumed.
        var result = false

        if (down) {
            Debugger.i(TAG, "handle notify key event $keyCode")
            // Emission is launched rather than awaited, so this method returns before collectors
            // see the event.
            scope.launch {
                keyEventFlow.emit(DpadKeyEvent(keyCode, focusedView, event))
            }
        }

        // Branches are tried top to bottom and the first match wins. If a subclass makes
        // pttKeyCode return KEYCODE_VOLUME_UP, for example, the volume-up branch runs and onPtt is
        // never called.
        when (keyCode) {
            KEYCODE_BACK -> {
                requestInOutLogger("back ", down)
                backListener?.let {
                    result = it.accept(down)
                }
            }
            KEYCODE_DPAD_LEFT -> result = onLeft(down, focusedView)
            KEYCODE_DPAD_RIGHT -> result = onRight(down, focusedView)
            KEYCODE_DPAD_UP -> result = onUp(down, focusedView)
            KEYCODE_DPAD_DOWN -> result = onDown(down, focusedView)
            centerKeyCode() -> {
                requestInOutLogger("center ", down)
            }
            KEYCODE_DEL -> {
                requestInOutLogger("clear ", down)
            }
            KEYCODE_MENU -> {
                requestInOutLogger("menu ", down)
                // Menu is consumed on both press and release.
                result = true
            }
            button1KeyCode() -> {
                requestInOutLogger("button1 ", down)
            }
            button2KeyCode() -> {
                requestInOutLogger("button2 ", down)
            }
            KEYCODE_VOLUME_DOWN -> {
                requestInOutLogger("volume down ", down)
            }
            KEYCODE_VOLUME_UP -> {
                requestInOutLogger("volume up ", down)
            }
            KEYCODE_CALL -> {
                result = onAccept(down)
            }
            KEYCODE_VOLUME_MUTE -> {
                requestInOutLogger("mute ", down)
            }
            sosKeyCode() -> {
                requestInOutLogger("sos ", down)
            }
            speakerKeyCode() -> {
                requestInOutLogger("speaker ", down)
            }
            pttKeyCode() -> {
                result = onPtt(down)
            }
            else -> {
                Debugger.i(TAG, "other $keyCode $down")
            }
        }

        return result
    }

    private fun requestInOutLogger(text: String, down: Boolean) {
        Debugger.i(TAG, "$text$down")
    }

    open fun onUp(down: Boolean, focusedView: View?): Boolean {
        requestInOutLogger("up ", down)

        return false
    }

    open fun onDown(down: Boolean, focusedView: View?): Boolean {
        requestInOutLogger("down ", down)

        return false
    }

    open fun onLeft(down: Boolean, focusedView: View?): Boolean {
        requestInOutLogger("left ", down)

        return false
    }

    open fun onRight(down: Boolean, focusedView: View?): Boolean {
        requestInOutLogger("right ", down)

        return false
    }

    open fun onAccept(down: Boolean): Boolean {
        requestInOutLogger("accept ", down)
        return false
    }

    open fun onPtt(down: Boolean): Boolean {
        requestInOutLogger("ptt ", down)
        return false
    }

    /**
     * -1 matches no real key code, so this branch stays inert until a subclass overrides it; the
     * same holds for the getters below.
     */
    open fun sosKeyCode(): Int = -1

    open fun speakerKeyCode(): Int = -1

    open fun button1KeyCode(): Int = -1

    open fun button2KeyCode(): Int = -1

    open fun pttKeyCode(): Int = -1

    /**
     * Matched before KEYCODE_DEL, so overriding this to return that code hides the clear branch.
     */
    open fun centerKeyCode(): Int = KEYCODE_ENTER

    /**
     * Both fields are nullable because handleKeyEvent passes the view and event through unchecked.
     */
    data class DpadKeyEvent(
        val keyCode: Int,
        val focusedView: View?,
        val keyEvent: KeyEvent?,
    )

    companion object {
        private const val TAG = "DpadDevice"
    }
}
