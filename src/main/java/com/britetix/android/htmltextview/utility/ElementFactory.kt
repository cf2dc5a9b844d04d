/*
 * Turns a list of parsed HTML elements into child views, choosing a view class from each tag name.
 * Each view is appended to the given ViewGroup in list order, so on-screen order follows document
 * order. Each created view is also tracked through a weak reference. The same content string and
 * coroutine scope are handed to every view.
 */
package com.britetix.android.htmltextview.utility

import android.view.ViewGroup
import com.britetix.android.htmltextview.element.BaseElement
import com.britetix.android.htmltextview.element.BlockQuoteView
import com.britetix.android.htmltextview.element.DivView
import com.britetix.android.htmltextview.element.HeaderView
import com.britetix.android.htmltextview.element.IFrameView
import com.britetix.android.htmltextview.element.ImageView
import com.britetix.android.htmltextview.element.ParagraphView
import com.britetix.android.htmltextview.element.WebView
import kotlinx.coroutines.CoroutineScope
import org.jsoup.select.Elements
import java.lang.ref.WeakReference

object ElementFactory {

    /**
     * Shared by every call because this is a singleton; entries whose view has been collected are
     * pruned each time a view is added.
     */
    private val createdViews: MutableList<WeakReference<BaseElement>> = mutableListOf()

    fun addElements(
        view: ViewGroup, elements: Elements,
        content: String = "", scope: CoroutineScope?
    ) {
        elements.forEach {
            // Tables and both list kinds are shown through WebView. Only a bare "h" tag matches
            // the header case, so "h2" reaches else and also becomes a HeaderView, as does any
            // unknown tag.
            val elementView = when (it.tagName()) {
                "table" -> WebView(view.context, null, 0, it, content, scope)
                "blockquote" -> BlockQuoteView(view.context, null, 0, it, content, scope)
                "img" -> ImageView(view.context, null, 0, it, content, scope)
                "div" -> DivView(view.context, null, 0, it, content, scope)
                "ul" -> WebView(view.context, null, 0, it, content, scope)
                "p" -> ParagraphView(view.context, null, 0, it, content, scope)
                "ol" -> WebView(view.context, null, 0, it, content, scope)
                "h" -> HeaderView(view.context, null, 0, it, content, scope)
                "iframe" -> IFrameView(view.context, null, 0, it, content, scope)
                else -> HeaderView(view.context, null, 0, it, content, scope)
            }
            elementView.also {
                view.addView(it)
                // Only weak references are kept, so the views of a closed screen can be collected;
                // the cleared ones are dropped here.
                createdViews.removeAll { ref -> ref.get() == null }
                createdViews.add(WeakReference(it))
            }
        }
    }
}
