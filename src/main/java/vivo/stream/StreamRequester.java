/*
 * Sends image-and-text messages to a remote streaming completion endpoint over OkHttp on a
 * background thread, and delivers the streamed reply to a StreamCallback in sentence-sized pieces.
 * startStream builds a signed JSON request and runs it synchronously on a new thread. It then
 * reads the server-sent-event body, cuts it at blank-line event boundaries and parses each data
 * payload as JSON. The shared fields call, cancelled and streamThread let cancel() or a later
 * startStream stop an earlier stream. The handler calls onEnd when no event arrives for five
 * seconds.
 */
package vivo.stream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wellelor.input_sogou.bean.VivoImageBodyBean;
import com.wellelor.input_sogou.bean.VivoImageIdentityBaseBean;
import com.wellelor.input_sogou.bean.VivoImageInfoBean;
import com.wellelor.input_sogou.bean.VivoStreamResultBean;
import com.wellelor.input_sogou.utlis.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.ime.sound.FeedbackHelper;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StreamRequester {
    /**
     * Assigned by the worker thread from the callback given to startStream, so the timeout handler
     * reaches the callback of the most recently started stream.
     */
    public StreamCallback callback;
    /**
     * Written on the caller's thread and read between reads on the worker, hence volatile; set by
     * cancel() and reset by startStream.
     */
    public volatile boolean cancelled;
    /**
     * Holds the thread of the latest startStream; an older thread sees that this differs from
     * itself and stops reading, so a superseded stream delivers no further results.
     */
    private volatile Thread streamThread;

    public Context context;

    /**
     * Holds the OkHttp call from its creation until execute() returns, so cancel() can abort a
     * request that is still connecting; it is cleared afterwards, and a stream already being read
     * is stopped through the cancelled flag instead.
     */
    public Call call;

    /**
     * Message 0 is a watchdog: it is re-posted five seconds ahead after each event and removed on
     * end or on most errors, so five seconds of server silence ends the stream through onEnd on
     * the handler's thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (0 == msg.what) {//超过5秒无返回
                if (callback != null) {
                    callback.onEnd();
                }
            }
        }
    };

    public StreamRequester(Context context) {
        this.context = context;
    }


    //取消网络请求
    public void cancel() {
        // The flag is set first so a worker already reading the body stops at its next read, even
        // when call is already null.
        cancelled = true;
        try {
            if (call != null && !call.isCanceled()) {
                call.cancel();
                call = null;
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Receives stream events: onStart once response headers arrive, onResult for each text piece,
     * onEnd on the done marker or timeout, and onError with -1 for transport failures, -2 for a
     * reply-only message, or a server error code.
     */
    public interface StreamCallback {
        void onResult(String response);

        void onError(int code, String request);

        void onStart();

        void onEnd();
    }

    /**
     * Returns immediately after starting a fresh worker thread recorded in streamThread; any call
     * still being set up is cancelled first. messages, sessionId and requestId go into the JSON
     * body, and requestId is also sent as a query parameter and included in the signed headers.
     */
    public void startStream(final ArrayList<VivoImageInfoBean> messages, final String sessionId, final String requestId, final StreamCallback callback) {
        if (call != null) {
            cancel();
        }
        // Reset after cancel() so the new thread can read; an older thread still reading is
        // stopped by the streamThread check rather than by this flag.
        cancelled = false;
        Thread thread = new Thread() {
            public void run() {
                super.run();
                try {
                    StreamRequester.this.callback = callback;
                    URL url = new URL(System.getProperty("stub.server", "https://api-ai.vivo.com.cn") + "/vivogpt/completions/stream");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("requestId", requestId);
                    VivoImageBodyBean vivoConfigInfo = new VivoImageBodyBean();
                    vivoConfigInfo.messages = messages;
                    vivoConfigInfo.model = "vivo-BlueLM-Vision-Aid";
                    vivoConfigInfo.sessionId = sessionId;
                    vivoConfigInfo.requestId = requestId;
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("top_p", 0.7);
                    extra.put("temperature", 1);
                    extra.put("presencePenalty", 0.0F);
                    // The seed is a random 8-digit string parsed to int; the largest such value,
                    // 99999999, fits within int range.
                    extra.put("seed", Integer.parseInt(VivoAuthUtil.randomDigits(8)));
                    vivoConfigInfo.extra = extra;

                    // The signature covers the method, the path and the same requestId query
                    // string that is appended to the URL below, so the two must stay identical.
                    HashMap<String, String> headerAuthorization = VivoAuthUtil.buildAuthHeaders(context, "POST", "/vivogpt/completions/stream", "requestId=" + map.get("requestId"));
                    headerAuthorization.put("Content-Type", "application/json");
                    Set<String> keys = headerAuthorization.keySet();
                    Headers.Builder builder = new Headers.Builder();
                    for (String key : keys) {
                        builder.add(key, headerAuthorization.get(key));
                    }
                    // execute() below blocks this worker thread until the response headers arrive.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(mediaType, JsonUtils.toJson2(vivoConfigInfo));
                    Request request = new Request.Builder()
                            .url(url + "?requestId=" + map.get("requestId"))
                            .post(requestBody).headers(builder.build())
                            .build();
                    try {
                        // Stored before execute() so that cancel() can abort the call while it
                        // blocks.
                        call = okHttpClient.newCall(request);
                        Response response = call.execute();

                        ResponseBody responseBody = response.body();
                        // onStart fires as soon as headers arrive, whatever the status code; error
                        // payloads are handled later in the read loop.
                        callback.onStart();
                        call = null;
                        if (responseBody == null) {
                            handler.removeMessages(0);
                            callback.onError(-1, "无法回答您该问题，请重新再试4");
                            return;
                        }
                        try (InputStream inputStream = responseBody.byteStream()) {
                            InputStreamReader reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
                            // Reads in 1024-char chunks; pending keeps partial text until a blank
                            // line completes one or more events.
                            char[] buffer = new char[1024];
                            int bytesRead;
                            StringBuilder stringBuilder = new StringBuilder();
                            StringBuilder pending = new StringBuilder();
                            boolean hasDone = false;
                            readLoop:
                            while ((bytesRead = reader.read(buffer)) != -1) {
                                // Stops when cancelled or when a newer startStream has replaced
                                // this thread.
                                if (cancelled || streamThread != this) {
                                    break;
                                }
                                pending.append(buffer, 0, bytesRead);
                                // Cutting at the last blank line processes every complete event in
                                // the buffer at once while a trailing partial event waits.
                                // Example: pending "data:A\n\ndata:B" yields "data:A\n\n" and
                                // leaves "data:B".
                                int eventEnd = pending.lastIndexOf("\n\n");
                                if (eventEnd < 0) {
                                    continue;
                                }
                                String responseTmp = pending.substring(0, eventEnd + 2);
                                pending.delete(0, eventEnd + 2);
                                responseTmp.replaceAll(" ", "");
                                // The close-event label is removed so the remaining text can be
                                // handled as data lines.
                                if (responseTmp.contains("event:close")) {
                                    responseTmp = responseTmp.replaceAll("event:close", "");
                                }
                                // Any active feedback playback is stopped once reply text arrives.
                                if (FeedbackHelper.getInstance(context).isActive()) {
                                    FeedbackHelper.getInstance(context).stop();
                                }
                                if (handler.hasMessages(0)) {
                                    handler.removeMessages(0);
                                }
                                // Restarts the five-second watchdog for each processed chunk.
                                handler.sendEmptyMessageDelayed(0, 5000);
                                // A chunk may begin with a newline left over from the previous
                                // cut. It is split on every data: label, and each piece is then
                                // handled as either the done marker or a JSON result object.
                                if (responseTmp.startsWith("data:") || responseTmp.startsWith("\ndata:")) {
                                    String[] split = responseTmp.split("data:");
                                    for (int i = 0; i < split.length; i++) {
                                        // The done marker flushes leftover text, ends the stream
                                        // and cancels the watchdog.
                                        if (split[i].contains("[DONE]")) {
                                            // Any text still buffered after the last
                                            // punctuation-based emit is delivered here. Text with
                                            // no punctuation at all is delivered whole here.
                                            if (stringBuilder.length() > 0) {
                                                callback.onResult(stringBuilder.toString());
                                                stringBuilder.setLength(0);
                                            }
                                            callback.onEnd();
                                            handler.removeMessages(0);
                                        } else {
                                            VivoStreamResultBean vivoResultInfoBean = JsonUtils.fromJsonStringToClass(split[i], VivoStreamResultBean.class);
                                            if (vivoResultInfoBean != null) {
                                                handler.removeMessages(0);
                                                if (TextUtils.isEmpty(vivoResultInfoBean.message) && !TextUtils.isEmpty(vivoResultInfoBean.reply)) {//只有reply时作为错误返回并结束读取
                                                    callback.onError(-2, vivoResultInfoBean.reply);
                                                    break readLoop;
                                                }
                                                // Double-asterisk markers are stripped before the
                                                // text is buffered.
                                                vivoResultInfoBean.message = vivoResultInfoBean.message.replace("**", "");
                                                stringBuilder.append(vivoResultInfoBean.message);
                                                String responseStr = stringBuilder.toString();
                                                //按标点切分，先输出到第一个标点为止的内容
                                                String splitPoint = "";
                                                // The marks are tried in a fixed priority, not by
                                                // position, so a full stop wins even when a question
                                                // mark comes earlier. Example: the buffer "你好？我。好"
                                                // is cut at "。", which emits "你好？我。" and keeps "好".
                                                if (responseStr.contains("。")) {
                                                    splitPoint = "。";
                                                } else if (responseStr.contains("？")) {
                                                    splitPoint = "？";
                                                } else if (responseStr.contains("！")) {
                                                    splitPoint = "！";
                                                } else if (responseStr.contains(".")) {
                                                    splitPoint = ".";
                                                } else if (responseStr.contains("?")) {
                                                    splitPoint = "?";
                                                } else if (responseStr.contains("!")) {
                                                    splitPoint = "!";
                                                } else if (responseStr.contains("\n")) {
                                                    splitPoint = "\n";
                                                } else if (responseStr.contains("、")) {
                                                    splitPoint = "、";
                                                }

                                                if (!TextUtils.isEmpty(splitPoint)) {
                                                    // Only the first occurrence is cut, so a chunk
                                                    // holding several sentences emits one piece now and
                                                    // keeps the rest for later messages or the done
                                                    // marker.
                                                    String prefix = responseStr.substring(0, responseStr.indexOf(splitPoint) + 1);
                                                    String remaining = responseStr.substring(responseStr.indexOf(splitPoint) + 1, responseStr.length());
                                                    callback.onResult(prefix);
                                                    stringBuilder.setLength(0);
                                                    stringBuilder.append(remaining);
                                                    hasDone = true;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Chunks without a data: label are treated as error events:
                                    // newlines and the event and data labels are removed to leave
                                    // bare JSON.
                                    responseTmp = responseTmp.replace("\n", "").replace("event:error", "").replace("data:", "");
                                    VivoImageIdentityBaseBean imageError = JsonUtils.fromJsonStringToClass(responseTmp, VivoImageIdentityBaseBean.class);
                                    if (imageError != null) {
                                        // Known codes map to fixed user messages; other codes
                                        // produce no callback here, and the watchdog later ends
                                        // the stream.
                                        if (imageError.code == 1007) {
                                            callback.onError(imageError.code, "输入图片或者文本审核不通过");
                                        } else if (imageError.code == 1001) {
                                            callback.onError(imageError.code, "图片识别失败,请联系管理员1");
                                        } else if (imageError.code == 2001) {
                                            callback.onError(imageError.code, "图片识别失败,请联系管理员2");
                                        } else if (imageError.code == 2002) {
                                            callback.onError(imageError.code, "服务器繁忙,请重试");
                                        } else if (imageError.code == 2003) {
                                            callback.onError(imageError.code, "识别超上限，请次日再重试");
                                        } else if (imageError.code == 2004) {
                                            callback.onError(imageError.code, "识别超上限，请联系管理员");
                                        }
                                    } else if (responseTmp.contains("[DONE]")) {
                                        callback.onEnd();
                                        handler.removeMessages(0);
                                    }
                                }

                            }
                        } catch (IOException ex) {
                            // Read failures on the body stream report code -1 and cancel the
                            // watchdog.
                            handler.removeMessages(0);
                            callback.onError(-1, "无法回答您该问题，请重新再试1");
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        // Failures while creating or executing the call also clear call, so a
                        // later cancel() does not touch a finished request.
                        call = null;
                        handler.removeMessages(0);
                        callback.onError(-1, "无法回答您该问题，请重新再试2");
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    // Catches failures from building the URL, signature, headers or body before
                    // any request is sent.
                    handler.removeMessages(0);
                    callback.onError(-1, "无法回答您该问题，请重新再试3");
                    e.printStackTrace();
                }
            }
        };
        // Recorded before start() so that the thread's first check already sees itself as current.
        streamThread = thread;
        thread.start();
    }

}
