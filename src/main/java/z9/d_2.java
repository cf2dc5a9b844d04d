package z9;

import okio.Sink;
import okio.Source;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

/**
 * Writes HTTP requests and reads HTTP responses over a connection.
 */
public interface d_2 {
    /** Returns the connection that carries this codec. */
    RealConnection h();

    Sink f(Request request, long contentLength);

    void b(Request request);

    void a();

    void c();

    Response.Builder g(boolean expectContinue);

    Source e(Response response);

    long d(Response response);

    /** Cancel this stream. */
    void cancel();
}
