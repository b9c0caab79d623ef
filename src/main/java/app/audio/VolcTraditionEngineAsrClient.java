/*
 * Streams 16 kHz mono PCM audio to a speech-recognition server over a WebSocket, framing every
 * outgoing message as a 4-byte header, a 4-byte big-endian length and a body, and decoding binary
 * replies into text for a listener. Unlike a header-authenticated client, the handshake carries
 * only a connect id, and the app key and access key travel inside the JSON configuration frame.
 * When the socket opens, onOpen sends that configuration frame before notifying the listener, so
 * audio the listener sends in response always follows it. Incoming binary frames are parsed,
 * gunzipped when needed and routed to listener.onMessage or listener.onError, and close and error
 * events are forwarded too.
 */
package app.audio;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.java_websocket.handshake.ServerHandshake;

public class VolcTraditionEngineAsrClient extends org.java_websocket.client.WebSocketClient {

    public static final String TAG = "VolcTraditionEngineASRClient";

    // 協議常量
    public static final int VERSION_1 = 0x01;
    public static final int TYPE_FULL_CLIENT = 0x01;
    public static final int SERIALIZATION_JSON = 0x01;

    public static final int TYPE_AUDIO_ONLY = 0x02;
    public static final int COMPRESSION_NONE = 0x00;
    public static final int COMPRESSION_GZIP = 0x02;

    /**
     * Sent inside the configuration frame as appid and token rather than as handshake headers.
     */
    public final String appKey;
    public final String accessKey;
    /**
     * A new random value for each instance, used both as uid and as reqid in the configuration
     * frame.
     */
    public final String userId;
    /**
     * May be null; every callback checks it first, so a client without a listener still connects
     * and sends but drops all results.
     */
    public final VolcTraditionAsrListener listener;
    public final Gson gson = new Gson();

    public VolcTraditionEngineAsrClient(URI serverUri, String appKey, String accessKey, VolcTraditionAsrListener listener) {
        super(serverUri);
        this.appKey = appKey;
        this.accessKey = accessKey;
        this.userId = "user_" + UUID.randomUUID().toString();
        this.listener = listener;

        // Header map is built here but not passed to the superclass
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-App-Key", appKey);
        headers.put("X-Api-Access-Key", accessKey);
        headers.put("X-Api-Connect-Id", UUID.randomUUID().toString());
    }

    /**
     * Only a fresh connect id goes into the handshake; the credentials are not put in headers here
     * and reach the server only in the JSON body. A malformed url makes new URI throw before any
     * client is created.
     */
    public static VolcTraditionEngineAsrClient create(String url, String appKey, String accessKey, VolcTraditionAsrListener listener) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Connect-Id", java.util.UUID.randomUUID().toString());

        return new VolcTraditionEngineAsrClient(new URI(url), headers, appKey, accessKey, listener);
    }

    public VolcTraditionEngineAsrClient(URI serverUri, Map<String, String> headers, String appKey, String accessKey, VolcTraditionAsrListener listener) {
        // The superclass sends these headers with the opening HTTP upgrade request.
        super(serverUri, headers);
        this.appKey = appKey;
        this.accessKey = accessKey;
        this.userId = "user_" + UUID.randomUUID().toString();
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(TAG, "WebSocket Connection Opened. HttpStatus: " + handshakedata.getHttpStatus() + ", Msg: " + handshakedata.getHttpStatusMessage());
        // The configuration frame goes first, so audio sent from listener.onOpen follows it.
        sendFullClientRequest();
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "Received Message: " + message);
        if (listener != null) {
            listener.onMessage(message);
        }
    }
    
    @Override
    public void onMessage(ByteBuffer bytes) {
        try {
            // 僅處理至少8字節的報文
            int length = bytes.remaining();
            byte[] data = new byte[length];
            bytes.get(data);

            if (length < 8) return;

            // 4字节Header
            //header[0]: | Protocol Version(4 bits) | Header Size(4 bits) | 0x11 |
            //header[1]: | Msg Type(4 bits) | Flags(4 bits) |
            //header[2]: | Serialization(4 bits) | Compression(4 bits) |
            //header[3]: | Reserved (0x00) |
            byte b0 = data[0];
            byte b1 = data[1];
            byte b2 = data[2];
            byte b3 = data[3]; // Reserved

            int version = (b0 >> 4) & 0x0F;
            int msgType = (b1 >> 4) & 0x0F;
            int compression = b2 & 0x0F;

            // Server frames carry a 4-byte sequence after the header and the payload size after
            // that, so the payload starts at byte 12, four bytes later than in frames built by
            // sendFrame.
            int sequence = java.nio.ByteBuffer.wrap(data, 4, 4).order(java.nio.ByteOrder.BIG_ENDIAN).getInt();
            int payloadSize = java.nio.ByteBuffer.wrap(data, 8, 4).order(java.nio.ByteOrder.BIG_ENDIAN).getInt();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < Math.min(length, 64); i++) {
                hexString.append(String.format("%02X ", data[i]));
            }
            Log.d(TAG, "RAW HEX: " + hexString.toString());

            // 打印解析后的 Header 信息
            Log.d(TAG, String.format("Parsed Msg: Header=[%02X %02X %02X %02X] Ver=%d Type=%d Seq=%d Comp=%d PayloadSize=%d Total=%d", 
                    b0, b1, b2, b3, version, msgType, sequence, compression, payloadSize, length));

            int payloadStartOffset = 12;
            // Example: payloadSize 100 needs at least 112 bytes; a shorter frame is logged and
            // dropped instead of being read past its end.
            if (length < payloadStartOffset + payloadSize) {
                Log.e(TAG, "Incomplete payload. Expected: " + (payloadStartOffset + payloadSize) + ", Got: " + length);
                return;
            }

            // 提取 Payload
            byte[] payload = java.util.Arrays.copyOfRange(data, payloadStartOffset, payloadStartOffset + payloadSize);

            // The header nibble is compared with 1, and the body's first two bytes are checked for
            // the gzip magic 0x1F 0x8B, so a gzipped body is inflated even when the header does
            // not mark it.
            boolean isGzip = (compression == 0x01);
            if (payload.length > 2 && payload[0] == (byte)0x1f && payload[1] == (byte)0x8b) {
                if (!isGzip) {
                    Log.w(TAG, "Compression flag is 0 but payload looks like Gzip. Forcing decompression.");
                    isGzip = true; 
                }
            }

            // Inflates in 1024-byte reads into a growing buffer; if inflation fails, the error is
            // logged and payload keeps its compressed bytes, which are then decoded as text below.
            if (isGzip) {
                try (java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(payload);
                     java.util.zip.GZIPInputStream gzipIn = new java.util.zip.GZIPInputStream(bais);
                     java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream()) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = gzipIn.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    payload = baos.toByteArray();
                } catch (Exception e) {
                    Log.e(TAG, "Gzip decompression failed", e);
                }
            }

            // Type 9 payloads are decoded as UTF-8 and passed to listener.onMessage, the same
            // callback used for text frames; type 15 reaches the listener only as a fixed message,
            // not the server's text, and any other type is only logged.
            if (msgType == 0x09) {
                String response = new String(payload, java.nio.charset.StandardCharsets.UTF_8);
                if (listener != null) {
                    listener.onMessage(response);
                }
            } else if (msgType == 0x0F) {
                String errorMsg = new String(payload, java.nio.charset.StandardCharsets.UTF_8);
                if (listener != null) listener.onError("网络错误,请检查网络");
            }

        } catch (Exception e) {
            // Any exception while parsing, for example a negative payload size making copyOfRange
            // throw, becomes a generic listener error and the frame is dropped.
            if (listener != null) {
                listener.onError("数据解析异常");
            }
        }
    }


    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Forwards code and reason; the remote flag is not passed on.
        if (listener != null) {
            listener.onClose(code, reason);
        }
    }

    @Override
    public void onError(Exception ex) {
        // The exception is not passed on; the listener only gets a fixed message.
        if (listener != null) {
            listener.onError("网络连接异常");
        }
    }

    /**
     * 发送 Full Client Request (Type 0x1)
     */
    public final void sendFullClientRequest() {
        // 构建 JSON 结构
        // 1. App
        JsonObject appObj = new JsonObject();
        // The credentials given to the constructor are placed here, so an empty or wrong key is
        // only detected by the server after the socket is already open.
        appObj.addProperty("appid", appKey);
        appObj.addProperty("token", accessKey);
        appObj.addProperty("cluster", "volcengine_streaming_common");

        // 2. User
        JsonObject userObj = new JsonObject();
        userObj.addProperty("uid", userId);

        // 3. Request
        JsonObject requestObj = new JsonObject();
        // Because userId is fixed per instance, every configuration frame sent by one client
        // reuses the same reqid.
        requestObj.addProperty("reqid", userId); // 使用 uid 作为 reqid
        requestObj.addProperty("workflow", "audio_in,resample,partition,vad,fe,decode");
        requestObj.addProperty("sequence", 1);
        requestObj.addProperty("nbest", 1);
        requestObj.addProperty("show_utterances", true);
        requestObj.addProperty("result_type", "full");

        // 4. Audio
        JsonObject audioObj = new JsonObject();
        // Describes the audio that sendAudio must carry: raw 16-bit mono PCM at 16000 Hz, which is
        // 32000 bytes per second, so a 3200-byte chunk holds 100 ms.
        audioObj.addProperty("format", "pcm");
        audioObj.addProperty("rate", 16000);
        audioObj.addProperty("bits", 16);
        audioObj.addProperty("channel", 1);
        audioObj.addProperty("codec", "raw");

        // 5. Root
        JsonObject payloadObj = new JsonObject();
        payloadObj.add("app", appObj);
        payloadObj.add("user", userObj);
        payloadObj.add("request", requestObj);
        payloadObj.add("audio", audioObj);

        String jsonPayload = gson.toJson(payloadObj);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] payloadBytes = jsonPayload.getBytes();

        // Because sendFrame marks this type as JSON, the header bytes come out as 11 10 10 00,
        // followed by the JSON length.
        sendFrame(TYPE_FULL_CLIENT, 0x00, payloadBytes);
    }

    /**
     * 发送音频数据
     * @param data PCM数据
     * @param length 数据长度
     * @param isLast 是否最后一包
     */
    public void sendAudio(byte[] data, int length, boolean isLast) {
        // Copies only the first length bytes, so a larger reused capture buffer can be passed; a
        // length above data.length makes arraycopy throw.
        byte[] audioData = new byte[length];
        System.arraycopy(data, 0, audioData, 0, length);
        // The last chunk sets flag 2, giving header byte 0x22 instead of 0x20; audio frames carry
        // serialization 0 in byte 2.
        sendFrame(TYPE_AUDIO_ONLY, isLast ? 0x02 : 0x00, audioData);
    }

    /**
     * 发送二进制帧
     * @param msgType 消息类型
     * @param flags 标志位 (0x02 表示 IsLast)
     * @param body 数据内容
     */
    public final void sendFrame(int msgType, int flags, byte[] body) {
        // Header Construction
        // Byte 0: Version(4bit) + Header Size(4bit, 0x1 means 4 bytes)
        byte b0 = (byte) ((VERSION_1 << 4) | 0x01);

        // Byte 1: MsgType(4bit) + Flags(4bit)
        byte b1 = (byte) ((msgType << 4) | flags);

        // Byte 2: Serialization(4bit) + Compression(4bit): JSON for the configuration frame, none
        // for audio; no compression
        byte b2 = (byte) (msgType == TYPE_FULL_CLIENT ? SERIALIZATION_JSON << 4 : 0x00);

        // Byte 3: Reserved
        byte b3 = 0x00;

        // Payload Size (Big Endian)
        int size = body.length;
        // The frame is 8 + size bytes; a 3200-byte audio chunk becomes a 3208-byte message.
        byte[] sizeBytes = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(size).array();

        // Assemble Packet
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + size);
        buffer.put(b0);
        buffer.put(b1);
        buffer.put(b2);
        buffer.put(b3);
        buffer.put(sizeBytes);
        buffer.put(body);

        // The buffer was allocated to exactly 8 + size and is now full, so array() returns the
        // whole frame; flip only resets the position and does not change what array() returns.
        buffer.flip();
        send(buffer.array());
    }

    /**
     * onMessage receives both text frames and decoded type-9 binary payloads, while onError
     * receives only fixed strings, never the underlying exception or server text.
     */
    public interface VolcTraditionAsrListener {
        void onOpen();
        void onClose(int code, String reason);
        void onError(String error);
        void onMessage(String message);
    }
}
