// Stand-in for the vendor's background request (com.sohu.inputmethod.internet.Request): a request
// type and the controller that carries it out when BackgroundService runs it. Its status bits
// (1 cancelled, 0x10 paused) are read by HttpClients while downloading; nothing here cancels or
// pauses a request.
package com.sohu.inputmethod.internet;

public class Request {
    public final int mType;
    private final DownloadController controller;
    private volatile int status;

    private Request(int type, DownloadController controller) {
        this.mType = type;
        this.controller = controller;
    }

    public int getStatus() {
        return status;
    }

    void run() {
        controller.run(this);
    }

    public static class Builder {
        /** The screens pass null for the three middle arguments and false for the last; the stand-in uses neither. */
        public static Request build(int type, Object arg1, Object arg2, Object arg3, DownloadController controller,
                boolean flag) {
            return new Request(type, controller);
        }
    }
}
