package app.compose

/** The conversation shown on the compose screen was cleared (its call ended). */
object MessageCleared
