/*
 * Declares one factory method for an SSLEngine; implementations choose how the engine is set up.
 */
package app.ssl;

import javax.net.ssl.SSLEngine;

public interface SslEngineProvider {
    SSLEngine createSslEngine();
}
