package com.britetix.android.htmltextview.utility

/**
 * Recognises YouTube video addresses in their watch, short and embed forms.
 */
object YoutubeHelper {
    /**
     * Group 1 captures the id of word characters and hyphens. The scheme is optional, and anything
     * after the id is ignored.
     */
    private val videoUrl = Regex(
        "^(?:https?:)?//(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)([\\w-]+)"
    )

    fun isYoutubeUrl(url: String): Boolean = videoUrl.containsMatchIn(url)

    /** The video's id, or null when the address is not a YouTube video. */
    fun getVideoId(url: String): String? = videoUrl.find(url)?.groupValues?.get(1)
}
