/*
 * Uploads a local error log to a speech server as a background Runnable. run() goes on only when
 * the file exists and holds at least 10240 bytes. It then opens a POST connection through
 * openUploadConnection, streams up to 20480 bytes of the file as the request body, and deletes the
 * file only when the server answers 200. Any I/O failure is printed and the file stays on disk for
 * a later run.
 */
package com.evrovan.speech.endpoint;

import com.evrovan.speech.session.SpeechSession;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ErrorLogUploader implements Runnable {
    private String filePath;
    private SpeechSession session;

    public ErrorLogUploader(String filePath, SpeechSession session) {
        this.filePath = filePath;
        this.session = session;
    }

    /**
     * Builds a POST connection with 20-second connect and read timeouts, no caching and no
     * redirect following. It connects before returning, so run() can take its output stream
     * straight away.
     */
    private HttpURLConnection openUploadConnection(URL url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setConnectTimeout(20000);
        httpURLConnection.setReadTimeout(20000);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.addRequestProperty("Accept-Charset", "GBK");
        httpURLConnection.addRequestProperty("Accept-Encoding", "identity");
        // generateToken runs before getToken, so the S-COOKIE header carries whatever token that
        // call has just left in the session.
        this.session.generateToken();
        httpURLConnection.addRequestProperty("S-COOKIE", this.session.getToken());
        httpURLConnection.connect();
        return httpURLConnection;
    }

    @Override
    public void run() {
        DataOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        HttpURLConnection connection = null;
        try {
            File file = new File(this.filePath);
            // A missing file, or one under 10240 bytes, is left alone and nothing is sent;
            // closeStream gets null here because no stream has been opened yet.
            if (!file.exists()) {
                com.sohu.inputmethod.util.StreamUtil.closeStream(null);
                com.sohu.inputmethod.util.StreamUtil.closeStream(null);
                return;
            } else if (file.length() < 10240) {
                com.sohu.inputmethod.util.StreamUtil.closeStream(null);
                com.sohu.inputmethod.util.StreamUtil.closeStream(null);
                return;
            }
            bufferedInputStream = new BufferedInputStream(new FileInputStream(this.filePath));
            // The server base comes from the stub.server system property when it is set, else from
            // the built-in default.
            connection = openUploadConnection(new URL(System.getProperty("stub.server", "http://speech.example") + "/index.cgi?cmd=na_err"));
            outputStream = new DataOutputStream(connection.getOutputStream());
            byte[] buffer = new byte[1024];
            int total;
            int sent = 0;
            // Uploads at most 20480 bytes of the log
            while (true) {
                int count = bufferedInputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                total = count + sent;
                // A chunk that would push the total past the limit is dropped whole rather than
                // cut: with 20000 bytes sent and a 1024-byte read, total is 21024, so the loop
                // stops with 20000 sent.
                if (total > 20480) {
                    break;
                }
                outputStream.write(buffer, 0, count);
                sent = total;
            }
            outputStream.flush();
            // Reading the response code completes the request; the connection is then disconnected
            // here and again in finally.
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            if (responseCode != 200) {
                com.sohu.inputmethod.util.StreamUtil.closeStream(outputStream);
                com.sohu.inputmethod.util.StreamUtil.closeStream(bufferedInputStream);
                return;
            }
            FileUtils.deleteFile(this.filePath);
            com.sohu.inputmethod.util.StreamUtil.closeStream(outputStream);
            com.sohu.inputmethod.util.StreamUtil.closeStream(bufferedInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            com.sohu.inputmethod.util.StreamUtil.closeStream(outputStream);
            com.sohu.inputmethod.util.StreamUtil.closeStream(bufferedInputStream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            com.sohu.inputmethod.util.StreamUtil.closeStream(outputStream);
            com.sohu.inputmethod.util.StreamUtil.closeStream(bufferedInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            com.sohu.inputmethod.util.StreamUtil.closeStream(outputStream);
            com.sohu.inputmethod.util.StreamUtil.closeStream(bufferedInputStream);
        } catch (Throwable th) {
            com.sohu.inputmethod.util.StreamUtil.closeStream(outputStream);
            com.sohu.inputmethod.util.StreamUtil.closeStream(bufferedInputStream);
            throw th;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
