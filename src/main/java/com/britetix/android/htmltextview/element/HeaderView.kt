package com.britetix.android.htmltextview.element

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Element

/** A heading's text, bold and larger; also the view for any tag the factory does not know. */
class HeaderView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
    element: Element? = null, content: String = "", scope: CoroutineScope? = null
) : BaseElement(context, attributeSet, defStyleAttr, element, content, scope) {

    override fun setupLayout() {
        // Every heading level gets the same 1.4 scale, so a 16 sp font shows at 22.4 sp.
        addStyledText(Typeface.BOLD, 1.4f)
    }
}
