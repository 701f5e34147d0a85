package util

import util.escape.StringEscapes

/** Message summaries and texts arrive with Java-style escapes; this turns them into plain text. */
object MessageTextFormatter {
    @JvmStatic
    fun format(text: String?): String = text?.let { StringEscapes.unescaper.translate(it) } ?: ""
}
