/*
 * Runs the licence client and the purchase reporting in KPSBServerUtils against a local
 * MockWebServer under Robolectric. Each request is answered by a response enqueued beforehand, in
 * order. Each callback appends its outcome (a licence list, an exception or a Boolean) to the
 * shared answers list. The callbacks only run when the main looper is run, so waitForAnswers idles
 * that looper while polling. The helpers remove what they read, so the next call starts from an
 * empty list.
 */
package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalnolor.safebrowsingvpn.utils.KPSBServerUtils;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseClientTest {
    /**
     * One licence as the server sends it. The only "null}" in it ends license_data, which one test
     * swaps for an object carrying voucher fields.
     */
    private static final String LICENCE = "{\"product_id\":\"p\",\"is_forever\":\"0\",\"is_subscribed\":\"1\","
            + "\"expire_at\":\"2999-01-01\",\"name\":\"Year\",\"id\":\"7\",\"account_id\":\"a\",\"license_data\":null}";

    private final MockWebServer server = new MockWebServer();
    private final List<Object> answers = new ArrayList<>();
    private Credentials credentials;

    @Before
    public void setUp() throws Exception {
        server.start();
        credentials = new Credentials(server.url("/").toString(), "client", "secret");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each turn so posted
     * callbacks run. The count must then match exactly, so an extra callback also fails.
     */
    private void waitForAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    /**
     * Each instance adds its single outcome to answers, so answers keeps outcomes in callback
     * order.
     */
    private LicenseFetcher fetcher() {
        return new LicenseFetcher() {
            @Override
            public void onFailure(Exception exception) {
                answers.add(exception);
            }

            @Override
            public void onSuccess(List licenses) {
                answers.add(licenses);
            }
        };
    }

    private List<License2> fetch(String body) throws InterruptedException {
        server.enqueue(new MockResponse().setBody(body));
        LicenseRequests.fetchAccountLicenses(credentials, "a", fetcher());
        waitForAnswers(1);
        // Removing the answer keeps the list empty for the next fetch. The cast is unchecked and
        // assumes success, so a failure shows up as a ClassCastException.
        return (List<License2>) answers.remove(0);
    }

    @Test
    public void fetchesTheAccountLicencesWithTheClientHeaders() throws Exception {
        List<License2> licenses = fetch("[" + LICENCE + "]");

        RecordedRequest request = server.takeRequest();
        assertEquals("GET /account/a/licenses", request.getMethod() + " " + request.getPath());
        assertEquals("client secret", request.getHeader("x-kwl-client-id") + " " + request.getHeader("x-kwl-client-secret"));
        // Fields the JSON lacks print as 'null': here created_at, updated_at and both voucher
        // fields.
        assertEquals("License{id='7', account_id='a', product_id='p', expire_at='2999-01-01', is_forever='0', name='Year', "
                + "created_at='null', updated_at='null', is_subscribed='1', voucherId='null', voucherName='null'}",
                licenses.get(0).toString());
    }

    @Test
    public void parsesASingleObjectAndOnlyLogsMissingOptionalFields() throws Exception {
        // license_data becomes {"voucherId":"v1","voucherName":"N"}, and voucherId is expected to
        // be read out of that nested object.
        assertEquals("v1", fetch(LICENCE.replace("null}", "{\"voucherId\":\"v1\",\"voucherName\":\"N\"}}")).get(0).voucherId);

        // With no name, account_id or license_data, the licence is still returned, and the absent
        // name is left null.
        License2 partial = fetch("{\"product_id\":\"p\",\"is_forever\":\"1\",\"is_subscribed\":\"0\",\"expire_at\":\"x\",\"id\":\"9\"}").get(0);
        assertEquals("p", partial.getProductId());
        assertNull(partial.name);
        assertNull(partial.id);
    }

    @Test
    public void failsOnAMissingRequiredFieldABadBodyAnErrorStatusOrNoServer() throws Exception {
        // Three failures in turn: a licence without required fields, a body that is not JSON, and
        // status 500. Each is awaited before the next request so responses and answers line up.
        server.enqueue(new MockResponse().setBody("[{\"product_id\":\"p\"}]"));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setResponseCode(500));
        for (int i = 0; i < 3; i++) {
            LicenseRequests.fetchAccountLicenses(credentials, "a", fetcher());
            waitForAnswers(i + 1);
        }
        // With the server shut down, the fourth request cannot connect and must fail as well.
        server.shutdown();
        LicenseRequests.fetchAccountLicenses(credentials, "a", fetcher());
        waitForAnswers(4);

        for (Object answer : answers) {
            assertTrue(answer instanceof Exception);
        }
    }

    /** Reports the SKU as the purchase screen does, the server accepting it, and gives the report. */
    private RecordedRequest report(Activity activity, String sku, int type) throws Exception {
        // Two responses, in the order the code asks for them: first the report, then a GET of the
        // account's licences to read them back.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("[" + LICENCE + "]"));
        KPSBServerUtils.Licensing.notifyServerLicense(activity, sku, type, answers::add);
        waitForAnswers(1);
        assertEquals(true, answers.remove(0));
        // takeRequest gives requests in arrival order: the report first, then the read-back.
        RecordedRequest report = server.takeRequest();
        assertEquals("/account/ann@example.com/licenses", server.takeRequest().getPath());
        return report;
    }

    private Activity signedInActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // server_url points the reporting code at the mock server. The email and order JSON set
        // below become the path and body of each report.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("server_url", server.url("/").toString()).apply();
        Utility.setUserEmail(activity, "ann@example.com");
        Utility.setInAppOrderJson(activity, "{\"orderId\":\"GPA.1\"}");
        return activity;
    }

    @Test
    public void reportsEachKindOfPurchaseAndKeepsTheLicencesReadBack() throws Exception {
        Activity activity = signedInActivity();
        assertTrue(Utility.getLicenseDays(activity) < 0);

        // Type 0 with the unlimited SKU gives a POST to the make-forever path.
        RecordedRequest forever = report(activity, "com.dalnolor.kpsb.android.unlimited.license", 0);
        assertEquals("POST /license/ann@example.com/com.dalnolor.kpsb.android.unlimited.license/make-forever",
                forever.getMethod() + " " + forever.getPath());
        // Type 2 reports a subscription under /recurring, with the stored order JSON as the body.
        RecordedRequest recurring = report(activity, "com.dalnolor.kpsb.android.1monthsubscription", 2);
        assertEquals("/recurring/ann@example.com/com.dalnolor.kpsb.android.1monthsubscription {\"orderId\":\"GPA.1\"}",
                recurring.getPath() + " " + recurring.getBody().readUtf8());
        // Type 0 with another SKU goes to /license, with the order JSON plus a "type" field.
        RecordedRequest update = report(activity, "com.dalnolor.kpsb.android.1yearLicense", 0);
        assertEquals("/license/ann@example.com/com.dalnolor.kpsb.android.1yearLicense {\"orderId\":\"GPA.1\",\"type\":0}",
                update.getPath() + " " + update.getBody().readUtf8());

        // The read-back licence, expiring 2999-01-01 with is_subscribed 1, is kept, giving
        // positive days and a valid subscription.
        assertTrue(Utility.getLicenseDays(activity) > 0);
        assertTrue(Utility.isValidRecurringSubscription(activity));
    }

    @Test
    public void aRefusedSubscriptionReportAnswersFalseAndIsMarkedFailed() throws Exception {
        Activity activity = signedInActivity();
        // Only one response is enqueued, because no licence read-back is expected after a refusal.
        server.enqueue(new MockResponse().setResponseCode(403));
        KPSBServerUtils.Licensing.notifyServerLicense(activity, "com.dalnolor.kpsb.android.1yearsubscription", 2, answers::add);
        waitForAnswers(1);

        assertEquals(false, answers.get(0));
        assertTrue(Utility.isInAppSubscriptionNotificationFailed(activity));
    }
}
