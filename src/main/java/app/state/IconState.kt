package app.state

/** State of the messages icon; unavailable is set while the messaging feature is not ready. */
data class IconState(@JvmField val unavailable: Boolean)
