package groups

/**
 * Holds the prefix that marks large groups in group names. PttActivity sets it from the
 * largeGroupPrefix string resource on every onCreate.
 */
object GroupNameFormatter {
    @JvmStatic
    var largeGroupPrefix: String = ""
}
