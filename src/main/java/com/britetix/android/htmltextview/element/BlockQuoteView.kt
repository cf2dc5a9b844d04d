/*
 * Shows a quotation as italic text, indented from the left, inside the vertical container that
 * BaseElement sets up.
 */
package com.britetix.android.htmltextview.element

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.britetix.android.htmltextview.utility.dpToPx
import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Element

/** A quotation's text, in italics and indented. */
class BlockQuoteView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
    element: Element? = null, content: String = "", scope: CoroutineScope? = null
) : BaseElement(context, attributeSet, defStyleAttr, element, content, scope) {

    override fun setupLayout() {
        // The 16 dp left padding moves the whole quote right, on top of the padding that
        // addStyledText gives the text itself.
        setPadding(16.dpToPx().toInt(), 0, 0, 0)
        addStyledText(Typeface.ITALIC)
    }
}
