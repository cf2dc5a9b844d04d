/*
 * Fetches a preview bitmap off the main thread and hands it to a callback. YouTube links get the
 * site's thumbnail image. Other URLs get a video frame near six seconds, read with
 * MediaMetadataRetriever. Any failure is printed, and the callback then receives null.
 */
package com.britetix.android.htmltextview.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadBitmap(url: String?, onLoaded: (Bitmap?) -> Unit) {
    // With a null URL the callback is never invoked.
    if (url == null) return
    var bitmap: Bitmap? = null
    withContext(Dispatchers.IO) {
        if (YoutubeHelper.isYoutubeUrl(url)) {
            try {
                val thumbnailUrl =
                    java.net.URL("http://img.youtube.com/vi/${YoutubeHelper.getVideoId(url)}/0.jpg")
                // use closes the stream even when decoding throws.
                bitmap = thumbnailUrl.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            var retriever: MediaMetadataRetriever? = null
            try {
                retriever = MediaMetadataRetriever()
                retriever.setDataSource(url, HashMap<String, String>())
                bitmap = retriever.getFrameAtTime(
                    6000000,
                    MediaMetadataRetriever.OPTION_CLOSEST
                )
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Releasing in finally frees the retriever on both success and failure.
                retriever?.release()
            }
        }
    }
    // This runs after withContext returns, so the callback runs in the caller's context, not on
    // the IO dispatcher.
    onLoaded.invoke(bitmap)
}
