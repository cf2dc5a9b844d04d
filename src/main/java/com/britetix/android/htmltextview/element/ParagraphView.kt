/*
 * Shows a paragraph as plain styled text.
 */
package com.britetix.android.htmltextview.element

import android.content.Context
import android.util.AttributeSet
import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Element

/** A paragraph's text. */
class ParagraphView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
    element: Element? = null, content: String = "", scope: CoroutineScope? = null
) : BaseElement(context, attributeSet, defStyleAttr, element, content, scope) {

    override fun setupLayout() {
        // The defaults mean a normal typeface at the HtmlStyle font size, scaled by 1.
        addStyledText()
    }
}
