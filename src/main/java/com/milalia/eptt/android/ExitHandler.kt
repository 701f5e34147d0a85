package com.milalia.eptt.android

/**
 * How the activity ends itself: register() takes its finish, finish-affinity and finish-on-back
 * actions; a kill requested while it was away (killPending) runs when it comes back.
 */
class ExitHandler {
    var finishers: List<() -> Unit> = emptyList()

    @Volatile
    var killPending = false

    fun register(finish: () -> Unit, finishAffinity: () -> Unit, finishBack: () -> Unit) {
        finishers = listOf(finish, finishAffinity, finishBack)
    }

    fun checkPendingKill(kill: () -> Unit) {
        if (killPending) {
            killPending = false
            kill()
        }
    }
}
