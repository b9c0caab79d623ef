/*
 * Checked exception that pairs an OkHttp Connection with the IOException raised while using it,
 * kept in public final fields; the connection is transient, so serialization drops it.
 */
package app.error;

import java.io.IOException;

import okhttp3.Connection;

public class HttpIoException extends Exception {

    public final transient Connection response;

    public HttpIoException(Connection response, IOException ioError) {
        this.response = response;
        this.ioError = ioError;
    }

    public Connection getResponse() {
        return response;
    }

    public final IOException ioError;

    public IOException getIoError() {
        return ioError;
    }
}
