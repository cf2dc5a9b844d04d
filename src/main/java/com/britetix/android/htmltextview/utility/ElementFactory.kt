package com.britetix.android.htmltextview.utility

import android.view.ViewGroup
import com.britetix.android.htmltextview.element.ImageView
import kotlinx.coroutines.CoroutineScope
import org.jsoup.select.Elements
import java.lang.ref.WeakReference

object ElementFactory {

    private val createdViews: MutableList<WeakReference<com.britetix.android.htmltextview.element.BaseElement>> = mutableListOf()

    /**
     * Each element becomes one child view, added to the parent in document order.
     */
    fun addElements(
        view: ViewGroup, elements: Elements,
        content: String = "", scope: CoroutineScope?
    ) {
        elements.forEach {
            // Tables and both kinds of list are rendered through WebView. Any tag not listed here
            // falls back to HeaderView.
            val elementView = when (it.tagName()) {
                "table" -> com.britetix.android.htmltextview.element.WebView(view.context, null, 0, it, content, scope)
                "blockquote" -> com.britetix.android.htmltextview.element.BlockQuoteView(view.context, null, 0, it, content, scope)
                "img" -> ImageView(view.context, null, 0, it, content, scope)
                "div" -> com.britetix.android.htmltextview.element.DivView(view.context, null, 0, it, content, scope)
                "ul" -> com.britetix.android.htmltextview.element.WebView(view.context, null, 0, it, content, scope)
                "p" -> com.britetix.android.htmltextview.element.ParagraphView(view.context, null, 0, it, content, scope)
                "ol" -> com.britetix.android.htmltextview.element.WebView(view.context, null, 0, it, content, scope)
                "h" -> com.britetix.android.htmltextview.element.HeaderView(view.context, null, 0, it, content, scope)
                "iframe" -> com.britetix.android.htmltextview.element.IFrameView(view.context, null, 0, it, content, scope)
                else -> com.britetix.android.htmltextview.element.HeaderView(view.context, null, 0, it, content, scope)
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
