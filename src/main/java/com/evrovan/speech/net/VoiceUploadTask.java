package com.evrovan.speech.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Sends one part of a non-streaming session's audio to the recogniser's host as a UDP datagram:
 * device id and timestamp (each length-prefixed), part number (negative for the last), flags, the
 * part's length, then the part.
 */
public class VoiceUploadTask implements Runnable {
    private static volatile InetSocketAddress server;

    private final String deviceId, timestamp;
    private final int seq, length, flags;
    private final byte[] data;

    public VoiceUploadTask(String deviceId, String timestamp, int seq, int length, byte[] data, int flags) {
        this.deviceId = deviceId == null ? "" : deviceId;
        this.timestamp = timestamp == null ? "" : timestamp;
        this.seq = seq;
        this.length = Math.min(length, data.length);
        this.data = data;
        this.flags = flags;
    }

    /** The recogniser's host, from the session's server URL. */
    public static void setServer(String host, int port) {
        server = host == null ? null : InetSocketAddress.createUnresolved(host, port);
    }

    @Override
    public void run() {
        InetSocketAddress target = server;
        if (target == null) return;
        byte[] id = deviceId.getBytes(StandardCharsets.UTF_8);
        byte[] time = timestamp.getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(16 + id.length + time.length + length);
        packet.putShort((short) id.length).put(id).putShort((short) time.length).put(time)
                .putInt(seq).putShort((short) flags).putInt(length).put(data, 0, length);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(packet.array(), packet.position(),
                    new InetSocketAddress(target.getHostString(), target.getPort())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
