/*
 * Passes the platform WebView a context made from a new, empty Configuration, in place of the
 * caller's context; the other constructor arguments go through unchanged.
 */
package com.britetix.android.htmltextview.element

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet

open class WebViewCompat @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : android.webkit.WebView(
    context.createConfigurationContext(Configuration()), attrs, defStyleAttr, defStyleRes
)
