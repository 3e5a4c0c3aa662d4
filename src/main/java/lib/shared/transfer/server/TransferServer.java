/*
 * Extends NanoHTTPD so every request goes through serve. serve passes the request to the set
 * RequestDispatcher together with a TransferStorage built from the static appContext, and answers
 * 503 while no dispatcher is set. The host string is stored only to be shown on the page.
 */
package lib.shared.transfer.server;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;
import lib.shared.transfer.storage.TransferStorage;

/**
 * The Wi-Fi transfer web server (NanoHTTPD): a browser on the same network opens
 * "http://host:port" and lists, downloads, uploads and deletes the files of TransferStorage.
 * Requests are answered by the RequestDispatcher.
 */
public class TransferServer extends NanoHTTPD {
    /** Set by the hosting screen before the first server is built. */
    public static Context appContext;

    private RequestDispatcher dispatcher;
    private TransferStorage.Callbacks.IntentSenderLauncher intentSenderLauncher;
    private String host = "";

    public TransferServer(int port) {
        super(port);
    }

    public void setDispatcher(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setIntentSenderLauncher(TransferStorage.Callbacks.IntentSenderLauncher launcher) {
        this.intentSenderLauncher = launcher;
    }

    /** "ip:port" as shown on the phone; the page shows it too. */
    public void setHost(String host) {
        this.host = host == null ? "" : host;
    }

    public String getHost() {
        return host;
    }

    /** Starts listening; throws when the port is taken. */
    @Override
    public void start() throws java.io.IOException {
        // Uses the library's default read timeout, and the listener threads are not daemon threads
        // (daemon false).
        super.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (dispatcher == null) {
            return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "not ready");
        }
        // A fresh TransferStorage per request costs little: it only holds the context and works
        // out the paths on demand.
        return dispatcher.dispatch(session, new TransferStorage(appContext), this);
    }
}
