package com.britetix.android.htmltextview.element

import android.content.Context
import android.util.AttributeSet
import com.britetix.android.htmltextview.utility.loadBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jsoup.nodes.Element

/** An embedded frame, shown as the thumbnail of the video it holds, loaded in the given scope. */
class IFrameView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0,
    element: Element? = null, content: String = "", scope: CoroutineScope? = null
) : BaseElement(context, attributeSet, defStyleAttr, element, content, scope) {

    override fun setupLayout() {
        // The thumbnail is added at once so it holds its place. With no scope nothing loads and it
        // stays empty.
        val thumbnail = RoundImageView(context).apply { adjustViewBounds = true }
        addView(thumbnail)
        scope?.launch {
            loadBitmap(element?.attr("abs:src")) { thumbnail.setImageBitmap(it) }
        }
    }
}
