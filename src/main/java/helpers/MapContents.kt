package helpers

/**
 * Makes target hold exactly the entries of source. Source is copied first, so passing the same
 * map twice leaves it as it is.
 */
fun <K, V> replaceContents(target: MutableMap<K, V>, source: Map<K, V>) {
    val entries = HashMap(source)
    target.clear()
    target.putAll(entries)
}
