/*
 * Collects actions for one screen into an ActionGroup: each action block fills an ActionBuilder,
 * becomes one ActionPair appended in call order, and build pairs them with screenId.
 */
package com.milalia.eptt.android.dpad.actions.dsl

import actions.ActionGroup
import actions.ActionPair

class ActionGroupBuilder {
    var screenId: Int = -1

    private val actions = mutableListOf<ActionPair>()

    fun action(block: ActionBuilder.() -> Unit) {
        val builder = ActionBuilder().apply(block)
        actions.add(ActionPair(builder.actionId, builder.labelRes, builder.order, builder.visibility))
    }

    /**
     * toList copies, so later action calls leave a built group unchanged.
     */
    fun build() = ActionGroup(screenId, actions.toList())
}

fun action_group(block: ActionGroupBuilder.() -> Unit): ActionGroup = ActionGroupBuilder().apply(block).build()
