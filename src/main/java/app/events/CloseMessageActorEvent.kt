package app.events

/** The messaging feature asks the open messaging screens to close their message actors. */
data class CloseMessageActorEvent(@JvmField val close: Boolean)
