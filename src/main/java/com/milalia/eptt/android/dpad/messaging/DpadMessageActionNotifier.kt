/*
 * Function object that, given a MessageActionCallback, reports its stored item through
 * onMessageAction.
 */
package com.milalia.eptt.android.dpad.messaging

import app.messaging.ui.MessageActionCallback

class DpadMessageActionNotifier(val item: String) :
    (MessageActionCallback) -> Unit {
    override fun invoke(notify: MessageActionCallback) = notify.onMessageAction(item)
}
