/*
 * Adds a string extension that strips checklist-style lines from multi-line text.
 */
package service.m8

import skip.foundation.CharacterSet
import skip.foundation.trimmingCharacters
import skip.lib.count
import skip.lib.hasPrefix
import skip.lib.hasSuffix
import skip.lib.split
import skip.lib.sref

// Drops bullet lines starting with "-" and short heading lines ending in ":".
fun String.removeChecklistItems(): String {
    var withoutChecklistItems = ""
    for (line in split('\n').sref()) {
        val trimmedLine = line.trimmingCharacters(CharacterSet.whitespaces)
        if (trimmedLine.hasPrefix("-")) {
            continue
        }
        // Lines of 200 or more characters are kept even if they end in a colon.
        if (trimmedLine.count < 200 && trimmedLine.hasSuffix(":")) {
            continue
        }
        // Builds "\na\nb" from "a\n- x\nb"; the final trim drops the leading newline.
        withoutChecklistItems += "\n" + trimmedLine
    }
    return withoutChecklistItems.trimmingCharacters(CharacterSet.whitespacesAndNewlines)
}
