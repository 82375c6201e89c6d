/*
 * Parses an HTML string with Jsoup and returns only its text content.
 */
package service.m8

import org.jsoup.Jsoup

open class HTMLUtility {
    companion object {
        fun getPlainTextFromHTML(strHTML: String): String {
            val docHTML = Jsoup.parse(strHTML)
            return docHTML.text()
        }
    }
}
