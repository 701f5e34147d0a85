package actions

/**
 * The screen actions offered on one screen (screenId is its destination id, -2 for every screen).
 */
class ActionGroup(val screenId: Int, val actions: List<ActionPair>)
