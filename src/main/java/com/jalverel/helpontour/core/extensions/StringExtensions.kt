package com.jalverel.helpontour.core.extensions

import android.graphics.Color
import java.text.*
import java.util.Locale
import kotlinx.serialization.json.Json

/**
 * Unknown keys in server or config JSON are skipped instead of failing the decode.
 */
val json = Json { ignoreUnknownKeys = true }

inline fun <reified T> String.decodeJson(): T = json.decodeFromString(this)

/**
 * Accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on anything it can't read.
 */
fun String.hexToColor(): Int = Color.parseColor(this)

/**
 * The range of the name after the `@` that the caret stands in (the `@` itself left out), or
 * null when the caret is not inside a mention.
 */
fun String.findMentionNameRange(caret: Int): IntRange? {
    // In "hi @bo x" with the caret at 6, the '@' is at 3 and the result is 4 until 6, which is
    // "bo". A caret at 0 has nothing before it.
    if (caret !in 1..length) return null
    val at = lastIndexOf('@', caret - 1)
    if (at < 0 || (at > 0 && !this[at - 1].isWhitespace())) return null
    if (substring(at + 1, caret).any { it.isWhitespace() }) return null
    // The name ends at the first whitespace after the caret, or at the end of the string when
    // there is none.
    val end = indexOfFirst(caret) { it.isWhitespace() }
    return at + 1 until end
}

private fun String.indexOfFirst(from: Int, predicate: (Char) -> Boolean): Int =
    (from until length).firstOrNull { predicate(this[it]) } ?: length

/** The date of an ISO date-time ("2026-12-01T10:00:00Z") alone, in the locale's medium form. */
fun formatWithoutTime(date: String): String {
    // Only the first ten characters are read, so the time and zone are dropped. Parse and format
    // both use the device time zone, so the day is kept as written.
    val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.take(10)) ?: return date
    return DateFormat.getDateInstance(DateFormat.MEDIUM).format(parsed)
}
