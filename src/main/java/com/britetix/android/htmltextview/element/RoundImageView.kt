/*
 * Clips the image to a rounded rectangle the size of the view before the normal image drawing
 * runs. The corner radius is copied from HtmlStyle.cornerRadius when each instance is constructed,
 * so later changes to that setting do not reach existing views.
 */
package com.britetix.android.htmltextview.element

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.britetix.android.htmltextview.utility.HtmlStyle

class RoundImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var cornerRadius = HtmlStyle.cornerRadius
    private var bounds = RectF()
    private var clipPath = Path()

    override fun onDraw(canvas: Canvas) {
        // The bounds are rebuilt on every draw so the clip follows the current size after any
        // relayout.
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        // The clip has to be set before super.onDraw, or the image would draw unclipped.
        canvas?.clipPath(clipPath)
        super.onDraw(canvas)
    }
}
