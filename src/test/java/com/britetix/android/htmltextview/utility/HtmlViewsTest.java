/*
 * Robolectric tests for ElementFactory turning parsed elements into views, the helpers that read
 * video ids and image addresses, and the callbacks of the coroutine bitmap loader.
 */
package com.britetix.android.htmltextview.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetix.android.htmltextview.element.BlockQuoteView;
import com.britetix.android.htmltextview.element.DivView;
import com.britetix.android.htmltextview.element.HeaderView;
import com.britetix.android.htmltextview.element.IFrameView;
import com.britetix.android.htmltextview.element.ImageView;
import com.britetix.android.htmltextview.element.ParagraphView;
import com.britetix.android.htmltextview.element.WebView;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewsTest {

    @Test
    public void addsOneViewPerElementInOrderAndExtractsImageUrls() {
        String html = "<html><head><base href=\"https://example.com/news/\"></head><body>"
                + "<p>Text</p><h2>Title</h2><blockquote>Quote</blockquote><div><p>Inner</p></div>"
                + "<img src=\"pic.png\"><ul><li>One</li></ul><table><tr><td>Cell</td></tr></table>"
                + "<iframe src=\"clip.mp4\"></iframe><note>Unknown tag</note></body></html>";
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());

        // Only the body's direct children are passed in, so the paragraph nested in the div must
        // be built by DivView itself.
        ElementFactory.INSTANCE.addElements(parent, Jsoup.parse(html).body().children(), html, null);

        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            kinds.add(parent.getChildAt(i).getClass());
        }
        // Nine elements give nine views in source order; the list and the table both become
        // WebView, and the unknown note tag becomes HeaderView.
        assertEquals(Arrays.asList(ParagraphView.class, HeaderView.class, BlockQuoteView.class, DivView.class,
                ImageView.class, WebView.class, WebView.class, IFrameView.class, HeaderView.class), kinds);
        DivView div = (DivView) parent.getChildAt(3);
        assertEquals(1, div.getChildCount());
        assertEquals("Inner", ((TextView) ((ParagraphView) div.getChildAt(0)).getChildAt(0)).getText().toString());
        // The img src pic.png is resolved against the base href into an absolute address.
        assertEquals(Collections.singletonList("https://example.com/news/pic.png"),
                HtmlUtilsKt.extractImageUrls(html));

        // the views are not held once their screen lets them go
        WeakReference<LinearLayout> rendered = new WeakReference<>(parent);
        // With both strong references dropped, the weak reference is the only one left.
        parent = null;
        div = null;
        // System.gc is only a request, so it is repeated up to 20 times and the loop stops as soon
        // as the reference clears.
        for (int i = 0; i < 20 && rendered.get() != null; i++) {
            System.gc();
        }
        assertNull(rendered.get());
    }

    @Test
    public void readsYoutubeWatchShortAndEmbedAddresses() {
        // The same id must come out of a watch address with extra parameters, a short link, and a
        // scheme-relative embed link with its own query.
        for (String url : Arrays.asList("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=42s",
                "https://youtu.be/dQw4w9WgXcQ", "//www.youtube.com/embed/dQw4w9WgXcQ?rel=0")) {
            assertTrue(url, YoutubeHelper.INSTANCE.isYoutubeUrl(url));
            assertEquals(url, "dQw4w9WgXcQ", YoutubeHelper.INSTANCE.getVideoId(url));
        }
        assertFalse(YoutubeHelper.INSTANCE.isYoutubeUrl("https://vimeo.com/76979871"));
        assertNull(YoutubeHelper.INSTANCE.getVideoId("https://vimeo.com/76979871"));
    }

    @Test
    public void loadBitmapCallsBackOnlyForAnAddressAndWithNullWhenItFails() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so the later request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<Bitmap> results = new ArrayList<>();

        // A null address must not call back at all.
        loadBitmap(null, results);
        assertEquals(0, results.size());
        loadBitmap("http://127.0.0.1:" + closedPort + "/clip.mp4", results);
        // A failed load calls back exactly once, with a null bitmap.
        assertEquals(Collections.singletonList(null), results);
    }

    private static void loadBitmap(String url, List<Bitmap> results) throws InterruptedException {
        // runBlocking runs the suspend call to its end before returning, so results is filled
        // before it is checked; Java has to pass the continuation to loadBitmap itself.
        BuildersKt.<Unit>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                ThumbnailLoaderKt.loadBitmap(url, bitmap -> {
                    results.add(bitmap);
                    return Unit.INSTANCE;
                }, continuation));
    }
}
