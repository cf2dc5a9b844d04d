/*
 * Holds process-wide, mutable style values; RoundImageView copies cornerRadius when each instance
 * is constructed.
 */
package com.britetix.android.htmltextview.utility

@Suppress("AddVarianceModifier")
object HtmlStyle {
    private val elementList = mutableListOf<Any>()

    var fontFamily: String = ""
    var fontSize = 14f
    var textColor: Int = 0
    var padding = 0f
    var cornerRadius = 0f
    var lineSpacing = 0f
}
