/*
 * Helpers to convert dp to pixels, collect image URLs from HTML, and load an image with Glide
 * behind a placeholder.
 */
package com.britetix.android.htmltextview.utility

import android.content.res.Resources
import android.util.DisplayMetrics
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.britetix.android.htmltextview.R
import org.jsoup.Jsoup

/**
 * Uses the system display metrics; for example, 10 dp at 480 dpi gives 10 × 480 / 160 = 30 px.
 */
internal fun Number.dpToPx() = (this.toFloat() * Resources.getSystem().displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT

fun String.extractImageUrls(): MutableList<String> {
    val imageUrls = mutableListOf<String>()
    val element = Jsoup.parse(this).select("[src]")
    for (elem in element) {
        if (elem.tagName() == "img") {
            // No base URI is given to the parser, so a relative src yields an empty string here.
            val url = elem.attr("abs:src")
            imageUrls.add(url)
        }
    }
    return imageUrls
}

internal fun ImageView.loadImage(url: String?) {
    Glide.with(this).load(url).placeholder(R.drawable.bg_placeholder).into(this)
}
