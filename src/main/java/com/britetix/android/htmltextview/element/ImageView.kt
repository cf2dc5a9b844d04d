/*
 * Shows an image element as a RoundImageView that fills the container's width rule and keeps its
 * aspect ratio.
 */
package com.britetix.android.htmltextview.element

import android.content.Context
import android.util.AttributeSet
import com.britetix.android.htmltextview.utility.loadImage
import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Element

/** An image, loaded from the element's absolute src into rounded corners. */
class ImageView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
    element: Element? = null, content: String = "", scope: CoroutineScope? = null
) : BaseElement(context, attributeSet, defStyleAttr, element, content, scope) {

    override fun setupLayout() {
        // Inside run the receiver is the new image, so the outer container must be named as
        // this@ImageView to add the image to it.
        RoundImageView(context).run {
            adjustViewBounds = true
            // "abs:src" makes jsoup resolve a relative src against the document's base address.
            loadImage(element?.attr("abs:src"))
            this@ImageView.addView(this)
        }
    }
}
