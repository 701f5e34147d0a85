/*
 * Function object that, given a MessageActionCallback, reports its stored item through
 * onMessageDelete.
 */
package com.milalia.eptt.android.dpad.messaging

import app.messaging.ui.MessageActionCallback

class DpadMessageDeleteNotifier(val item: String) :
    (MessageActionCallback) -> Unit {
    override fun invoke(notify: MessageActionCallback) = notify.onMessageDelete(item)
}
