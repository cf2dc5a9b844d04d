package z9;

import ga.u_2;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

/**
 * Writes HTTP requests and reads HTTP responses over a connection.
 */
public interface d_2 {
    /** Returns the connection that carries this codec. */
    RealConnection h();

    u_2 f(Request request, long contentLength);

    void b(Request request);

    void a();

    void c();

    Response.Builder g(boolean expectContinue);

    ga.w_2 e(Response response);

    long d(Response response);

    /** Cancel this stream. */
    void cancel();
}
