package app.permission

/** A permission request kept until the activity can ask for it; showRationale lets the factory explain first. */
data class PermissionRequest(
    val permissions: Array<String>?,
    val requestCode: Int,
    val showRationale: Boolean = true
)
