/*
 * Describes one HTTP request (method, URL, header map and body), made through HttpRequestBuilder.
 * build() copies the builder's references into a new HttpRequest, so the request and the builder
 * share one header map and one body object; changing the builder's headers later also changes
 * every request built from it. A builder made from an existing request takes over that request's
 * references in the same way, and the static accessors let each class read the other's fields.
 */
package app.http;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public Map<String, String> headers;
    public RequestBody2 body;
    public String method;
    public URL url;

    public static Map headersOf(HttpRequest request) {
        return request.headers;
    }

    public static RequestBody2 bodyOf(HttpRequest request) {
        return request.body;
    }

    public static String methodOf(HttpRequest request) {
        return request.method;
    }

    public static URL urlOf(HttpRequest request) {
        return request.url;
    }

    public HttpRequest(HttpRequestBuilder builder) {
        headers = HttpRequestBuilder.headersOf(builder);
        url = HttpRequestBuilder.urlOf(builder);
        body = HttpRequestBuilder.bodyOf(builder);
        method = HttpRequestBuilder.methodOf(builder);
    }
    public String getMethod() {
        return method;
    }

    public RequestBody2 getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public URL getUrl() {
        return url;
    }

    public static class HttpRequestBuilder {
        public Map<String, String> headers;

        public RequestBody2 body;

        public String method;

        public URL url;

        public static Map headersOf(HttpRequestBuilder builder) {
            return builder.headers;
        }

        public static URL urlOf(HttpRequestBuilder builder) {
            return builder.url;
        }

        public static RequestBody2 bodyOf(HttpRequestBuilder builder) {
            return builder.body;
        }

        public static String methodOf(HttpRequestBuilder builder) {
            return builder.method;
        }

        /**
         * Takes the request's own header map, so addHeader, removeHeader or clearHeaders here also
         * change that request.
         */
        public HttpRequestBuilder(HttpRequest request) {
            headers = HttpRequest.headersOf(request);
            body = HttpRequest.bodyOf(request);
            method = HttpRequest.methodOf(request);
            url = HttpRequest.urlOf(request);

        }

        /**
         * Defaults to GET with an empty HashMap for headers; url and body start null.
         */
        public  HttpRequestBuilder() {
            method = HttpRequest.METHOD_GET;
            headers = new HashMap<>();
        }

        public HttpRequestBuilder addHeader(String key, String value) {
            // headers is null only when copied from a request holding null, and then adding is
            // skipped silently.
            if (headers != null) {
                headers.put(key, value);
            }
            return this;
        }

        public HttpRequest build() {
            // A missing URL gives null instead of a request, so setUrl must come before build.
            if (url == null) {
                return null;
            }

            return new HttpRequest(this);
        }

        public HttpRequestBuilder clearHeaders() {
            if (headers != null) {
                headers.clear();
            }
            return this;
        }

        public HttpRequestBuilder setMethod(String method) {
            // Any string is stored; on redirect HttpExecutor re-sends only GET and POST.
            this.method = method;
            return this;
        }


        public HttpRequestBuilder removeHeader(String key) {
            if (headers != null) {
                headers.remove(key);
            }
            return this;
        }

        public HttpRequestBuilder setBody(RequestBody2 body) {
            this.body = body;
            return this;
        }

        public HttpRequestBuilder setUrl(URL url) {
            this.url = url;
            return this;
        }



    }
}
