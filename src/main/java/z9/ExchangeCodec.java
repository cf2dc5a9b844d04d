package z9;

import okio.Sink;
import okio.Source;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

/**
 * Writes HTTP requests and reads HTTP responses over a connection.
 */
public interface ExchangeCodec {
    /** Returns the connection that carries this codec. */
    RealConnection getConnection();

    Sink createRequestBody(Request request, long contentLength);

    void writeRequestHeaders(Request request);

    void flushRequest();

    void finishRequest();

    /**
     * expectContinue is true when the request asked the server to confirm before the body is sent.
     */
    Response.Builder readResponseHeaders(boolean expectContinue);

    /**
     * Opens a stream for reading the body of a response whose headers were already read.
     */
    Source openResponseBodySource(Response response);

    long reportedContentLength(Response response);

    /** Cancel this stream. */
    void cancel();
}
