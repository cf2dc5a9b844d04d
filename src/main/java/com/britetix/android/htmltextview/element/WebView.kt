/*
 * Renders one parsed HTML element inside an embedded web view with JavaScript turned off.
 * setupLayout makes this container a full-width vertical layout, then builds the web view. It
 * serializes the element with its width forced to 100% and adds the web view as the only child.
 */
package com.britetix.android.htmltextview.element

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient
import android.widget.LinearLayout
import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Element

class WebView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
    element: Element? = null, content: String = "", scope: CoroutineScope? = null
) :
    BaseElement(context, attributeSet, defStyleAttr, element, content, scope) {

    private fun setUpWebView() {
        WebViewCompat(context).run {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // A plain WebViewClient keeps followed links loading inside this view instead of
            // handing them to an outside browser.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = false
            element?.also {
                // This changes the jsoup element itself, so the width attribute remains on it
                // after rendering.
                it.attr("width", "100%")
            }
            // The element's outer HTML is loaded as a standalone document with no base URL.
            loadData(element.toString(), "text/html", "UTF-8")
            this@WebView.addView(this)
        }
    }

    override fun setupLayout() {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        setUpWebView()
    }
}
