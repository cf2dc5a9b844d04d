package com.britetix.android.htmltextview.element

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.britetix.android.htmltextview.utility.HtmlStyle
import com.britetix.android.htmltextview.utility.dpToPx
import kotlinx.coroutines.CoroutineScope
import org.jsoup.nodes.Element

/**
 * A vertical container showing one HTML element. Each subclass builds its children in
 * setupLayout, which runs once, when the view is constructed.
 */
open class BaseElement(
    context: Context, attributeSet: AttributeSet?, defStyleAttr: Int,
    protected val element: Element?, protected val content: String, protected val scope: CoroutineScope?
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * setupLayout runs from this init, before a subclass's own property initialisers, so an
     * override may use only constructor parameters and members of this class.
     */
    init {
        orientation = VERTICAL
        setupLayout()
    }

    open fun setupLayout() {}

    /**
     * Adds the element's text in the HtmlStyle font, size, colour, padding and line spacing, the
     * size scaled and the typeface style given.
     */
    protected fun addStyledText(typefaceStyle: Int = Typeface.NORMAL, sizeScale: Float = 1f): TextView =
        TextView(context).also {
            it.text = element?.text()
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, HtmlStyle.fontSize * sizeScale)
            // An empty fontFamily becomes null, which selects the platform default family.
            it.typeface = Typeface.create(HtmlStyle.fontFamily.ifEmpty { null }, typefaceStyle)
            // A textColor of 0 keeps the TextView's default colour.
            if (HtmlStyle.textColor != 0) {
                it.setTextColor(HtmlStyle.textColor)
            }
            // The extra spacing is added in pixels and the multiplier stays 1.
            it.setLineSpacing(HtmlStyle.lineSpacing, 1f)
            // The padding is in dp, converted once and used on all four sides.
            val padding = HtmlStyle.padding.dpToPx().toInt()
            it.setPadding(padding, padding, padding, padding)
            addView(it)
        }
}
