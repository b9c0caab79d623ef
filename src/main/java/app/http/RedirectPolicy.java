/*
 * Decides whether HttpExecutor follows a response to its Location header.
 */
package app.http;

import android.content.Context;

public interface RedirectPolicy {
    boolean isRedirectRequested(HttpResponse response, Context context);
}
