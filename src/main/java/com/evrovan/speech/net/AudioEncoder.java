package com.evrovan.speech.net;

import android.os.Handler;
import android.os.Message;

import com.evrovan.speech.session.SpeechSession;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Deflater;

/**
 * Turns the recorder's frames into the bytes sent to the recogniser: 16-bit little-endian PCM,
 * deflated as one stream when the session is compressed. Frames come through the session's event
 * handler (message 0, arg1 = frame number; message 1 ends) and go back to the session handler as
 * message 5, in order. The encoding runs on this Runnable's thread.
 */
public class AudioEncoder implements Runnable {
    private static final Frame END = new Frame(0, null);

    private final SpeechSession session;
    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private final Deflater deflater = new Deflater(Deflater.BEST_SPEED);
    private Handler uiHandler;
    private volatile boolean running;

    public AudioEncoder(int vadMode, SpeechSession session, boolean streaming, boolean fastMode) {
        this.session = session;
    }

    /** The session's handler; the event handler is made on its looper, so no frame is lost. */
    public void setUiHandler(Handler handler) {
        this.uiHandler = handler;
        session.setEventHandler(new Handler(handler.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                frames.add(msg.what == 0 ? new Frame(msg.arg1, (short[]) msg.obj) : END);
                return true;
            }
        }));
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Frame frame = frames.take();
                if (frame == END) break;
                uiHandler.obtainMessage(5, frame.seq, 0, encode(frame.data, frame.seq < 0)).sendToTarget();
                if (frame.seq < 0) break;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            running = false;
            deflater.end();
        }
    }

    private byte[] encode(short[] data, boolean last) {
        byte[] pcm = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            pcm[2 * i] = (byte) data[i];
            pcm[2 * i + 1] = (byte) (data[i] >> 8);
        }
        if (!session.isCompressed()) return pcm;
        deflater.setInput(pcm);
        if (last) deflater.finish();
        byte[] out = new byte[pcm.length + 64];
        int n = deflater.deflate(out, 0, out.length, last ? Deflater.NO_FLUSH : Deflater.SYNC_FLUSH);
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private static class Frame {
        final int seq;
        final short[] data;

        Frame(int seq, short[] data) {
            this.seq = seq;
            this.data = data;
        }
    }
}
