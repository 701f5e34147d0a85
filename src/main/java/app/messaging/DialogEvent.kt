package app.messaging

/**
 * Steps of preparing a picked image for sending (measuring its JPEG size, scaling it under the
 * size limit, and how that ended), shown to the user on small-screen or no-touch devices.
 */
enum class DialogEvent(val label: String) {
    Measuring("measuring"),
    Measured("measured"),
    Scaling("scaling"),
    Cancelled("cancelled"),
    Finished("finished")
}
