/*
 * Each task handles one audio part. run() posts the part up to the retry count plus one times and
 * stops at the first answer. It then parses that answer with the ResultParser of the part's chunk
 * and turns the outcome into a message on the session handler. post() builds the query from the
 * constructor's fields, sends the bytes and decodes the reply.
 */
package com.evrovan.speech.net;

import android.os.Handler;
import android.util.Log;

import com.evrovan.speech.endpoint.ResultParser;
import com.evrovan.speech.session.SpeechSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one part of the session's audio to the recogniser (POST to the session's server URL, the
 * part in the body, its description in the query) and hands the answer to the session handler:
 * part 0 opens the session and its answer is not used; a positive part gives partial results
 * (message 9); a negative part is the last one and gives the result (message 6) or error 6 (no
 * speech; message 7). The last part is sent twice (dupFlag 0 and 1): the first answer counts.
 * When the second copy of the last part cannot be sent after the session's retries, error 4.
 */
public class RecognitionRequest implements Runnable {
    private static final String TAG = "RecognitionRequest";

    private final String deviceId, params, area, appId, timestamp, channel, format, key;
    private final int partIndex, length, dupFlag;
    private final byte[] data;
    private final boolean first, debug;
    private final SpeechSession session;

    public RecognitionRequest(String deviceId, String params, String area, String appId, String timestamp,
                              int partIndex, int length, String channel, String format, byte[] data, boolean first,
                              SpeechSession session, int dupFlag, boolean debug, String key, String secret) {
        this.deviceId = deviceId;
        this.params = params;
        this.area = area;
        this.appId = appId;
        this.timestamp = timestamp;
        this.partIndex = partIndex;
        // Never sends more bytes than data holds: a length of 4000 with 3200 bytes of data gives
        // 3200, and null data gives 0.
        this.length = data == null ? 0 : Math.min(length, data.length);
        this.channel = channel;
        this.format = format;
        this.data = data;
        this.first = first;
        this.session = session;
        this.dupFlag = dupFlag;
        this.debug = debug;
        this.key = key;
    }

    @Override
    public void run() {
        String answer = null;
        // With a retry count of 2 there are at most 3 posts. An IOException, including a non-200
        // reply, only moves on to the next attempt.
        for (int attempt = 0; attempt <= session.getRetryCount() && answer == null; attempt++) {
            // An interrupted task ends without sending any message.
            if (Thread.currentThread().isInterrupted()) return;
            try {
                answer = post();
            } catch (IOException e) {
                if (debug) Log.d(TAG, "part " + partIndex + " attempt " + attempt + ": " + e);
            }
        }
        Handler handler = session.getHandler();
        // Part 0 is posted only to open the session, so its answer stops here.
        if (partIndex == 0 || handler == null) return;
        if (answer == null) {
            // Only the dupFlag 1 copy reports the failure, so a lost last part gives error 4 once
            // rather than twice.
            if (partIndex < 0 && dupFlag == 1) handler.obtainMessage(7, 4, 0).sendToTarget();
            return;
        }
        // Parts n and -n map to the same chunk, index n - 1; for example, part -3 uses chunk 2.
        ResultParser parser = session.getChunks()[Math.abs(partIndex) - 1];
        List<List<String>> candidates;
        // Both copies of the last part share this parser. The lock makes the status check and
        // parse one step, so only the first answer is parsed.
        synchronized (parser) {
            // The other copy of the last part has answered already.
            if (parser.getStatus() != -65) return;
            try {
                parser.parse(answer);
            } catch (Exception e) {
                // A parse failure of the last part ends the session with error 10; a failed
                // partial answer is dropped.
                if (partIndex < 0) handler.obtainMessage(7, 10, 0).sendToTarget();
                return;
            }
            // The candidates are copied inside the lock, so the message carries a list that later
            // parsing cannot change.
            candidates = new ArrayList<>(parser.getCandidates());
        }
        session.updateSilence(partIndex);
        // An answer counts only with a status of at least 1 and at least one candidate; otherwise
        // a partial part sends nothing.
        boolean recognised = parser.getStatus() >= 1 && !candidates.isEmpty();
        if (partIndex > 0) {
            if (recognised) handler.obtainMessage(9, candidates).sendToTarget();
        } else if (recognised) {
            handler.obtainMessage(6, candidates).sendToTarget();
        } else {
            handler.obtainMessage(7, 6, 0).sendToTarget();
        }
    }

    private String post() throws IOException {
        // A null field is sent as an empty value, and first is sent as 1 or 0.
        StringBuilder url = new StringBuilder(session.getServerUrl())
                .append("?id=").append(enc(deviceId)).append("&p=").append(enc(params))
                .append("&area=").append(enc(area)).append("&appid=").append(enc(appId))
                .append("&t=").append(enc(timestamp)).append("&part=").append(partIndex)
                .append("&len=").append(length).append("&ch=").append(enc(channel))
                .append("&fmt=").append(enc(format)).append("&dup=").append(dupFlag)
                .append("&first=").append(first ? 1 : 0).append("&key=").append(enc(key));
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            conn.setConnectTimeout(session.getTimeoutMs());
            conn.setReadTimeout(session.getTimeoutMs());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The session token goes in the S-COOKIE header only when one is set.
            if (session.getToken() != null) conn.setRequestProperty("S-COOKIE", session.getToken());
            OutputStream out = conn.getOutputStream();
            if (length > 0) out.write(data, 0, length);
            out.close();
            // Throwing here makes run() treat a non-200 reply like a network failure and retry.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // GBK is used unless Content-Type names a charset. For example, "text/plain;
            // charset=UTF-8" yields "UTF-8".
            String charset = "GBK";
            String type = conn.getContentType();
            if (type != null && type.contains("charset=")) {
                charset = type.substring(type.indexOf("charset=") + 8).trim();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads until read returns 0 or -1, collecting the whole body before decoding.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            return new String(body.toByteArray(), charset);
        } finally {
            // The connection is closed even when writing, reading or the status check fails.
            conn.disconnect();
        }
    }

    private static String enc(String s) throws IOException {
        // UTF-8 is always available, so the declared exception is not expected in practice.
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }
}
