/*
 * Turns an HTML division into a container holding a view for each child element, built by the
 * element factory.
 */
package com.britetix.android.htmltextview.element

import android.content.Context
import android.util.AttributeSet
import com.britetix.android.htmltextview.utility.ElementFactory
import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Element

/** A division: a view for each of its child elements. */
class DivView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
    element: Element? = null, content: String = "", scope: CoroutineScope? = null
) : BaseElement(context, attributeSet, defStyleAttr, element, content, scope) {

    override fun setupLayout() {
        // With no element the view stays empty; children get the same content and scope, so nested
        // divisions are built the same way.
        element?.let { ElementFactory.addElements(this, it.children(), content, scope) }
    }
}
