/*
 * Opens one OkHttp WebSocket to the school's pay-code URL plus "pushgateway", sending the user's
 * token as the app-ticket header, and reports events to a SocketManagerCallback. Each text frame
 * is parsed with SocketMessageUtils. A frame that parses and has a non-empty method goes to the
 * subclass's handleMessage with its method and id; otherwise callback.onError is called. send and
 * close do nothing until connect has set webSocket. Binary frames and closing events are only
 * logged or passed to the base listener.
 */
package brameza.commerce.views.new_qrcode.socket;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;

import brameza.commerce.model.CloudSocketPush;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.SslSocketFactories;
import brameza.commerce.utils.SocketMessageUtils;

public abstract class SocketManager   {

    private final int connectTimeout = 30000;
    /**
     * 用于处理接收到的操作
     */
    public enum ReceivedOperate {
        OPEN_DOOR, TRADE_RESULT
    }

    /**
     * May be null; the listener checks it before every use.
     */
    protected final SocketManagerCallback callback;

    SocketManager(SocketManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Set by connect, and each call replaces it, so send and close act only on the most recent
     * socket.
     */
    private WebSocket webSocket;

    /**
     * OkHttp invokes these from its WebSocket listener, so they run off the Android main thread.
     */
    public interface SocketManagerCallback {
        void onOpen();

        void onSignIn(int msgId);

        void onHeartbeat(int msgId);

        void onError(String error);

        void onPush(ReceivedOperate operate, String doorId, CloudSocketPush.MsgContent msgContent);
    }

    public void connect() {
        Log.e("newScanQrCode","setConnect");
        String url = "";
        try {
            Log.e("","SchoolProfileModel.getSchoolConfig()="+SchoolProfileModel.getSchoolConfig());
            // "pushgateway" is appended with no separator, so any slash must come from the base
            // URL. On JSONException url stays empty, and Request.Builder rejects it when the
            // request is built below.
            url = SchoolProfileModel.getSchoolConfig().getPayCodeUrl() + "pushgateway";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ZFPT","socket url="+url);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(90000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SslSocketFactories.create())
                .cookieJar(new CookieJar() {
                    private final HashMap<HttpUrl, List<Cookie>> cookies = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        cookies.put(url, list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = this.cookies.get(url);
                        // Returns an empty list instead of null, since OkHttp expects a non-null
                        // list.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        Request request = new Request.Builder()
                .header("app-ticket", UserMe.load().getToken())
                .url(url)
                .build();
        Log.e("ZFPT-newScanQrCode","UserMe.load().no = ***");
        // newWebSocket connects asynchronously; connect returns before onOpen fires.
        webSocket = client.newWebSocket(request, new WebSocketListener() {

            @Override
            public void onOpen(WebSocket ws, Response response) {
                Log.e("ZFPT-newScanQrCode","onOpen");
                if (callback != null) {
                    callback.onOpen();
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                Log.e("ZFPT-newScanQrCode","onMessageString: "+text);
                // Fills the SocketMessageUtils state that getMethod, getMsgId and getContent read,
                // so it must run before any of them.
                boolean result = SocketMessageUtils.parse(text);
                // Parsing runs before this check, so frames update SocketMessageUtils state even
                // when there is no callback.
                if (callback == null) {
                    Log.e("ZFPT-newScanQrCode","please register a callback for this socket manager!");
                    return;
                }
                if (!result) {
                    Log.e("ZFPT-newScanQrCode","onMessage格式化失败");
                    callback.onError("massage格式化失败");
                    return;
                }
                String method = SocketMessageUtils.getMethod();
                int msgId = SocketMessageUtils.getMsgId();
                if (TextUtils.isEmpty(method)) {
                    Log.e("ZFPT-newScanQrCode","onMessageString: error: method is empty!");
                    callback.onError("method is empty!");
                    return;
                }
                // The subclass also gets the raw frame text alongside the parsed method and id.
                handleMessage(text, method, msgId);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are only logged, never passed to handleMessage.
                super.onMessage(webSocket, bytes);
                Log.e("ZFPT-newScanQrCode","onMessageByteString"+ bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);

            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Logs and tells the callback. No reconnect is attempted.
                Log.e("ZFPT-newScanQrCode","onFailure:"+response+ "  throwable="+t.getMessage());
                // webSocket still holds the failed socket, so later send or close calls go to it
                // rather than being skipped.
                super.onFailure(webSocket, t, response);
                if (callback != null) {
                    callback.onError(t.toString());
                }

            }

        });
    }

    public void close() {
        if (webSocket != null) {
            // 1001 is the WebSocket "going away" close code. This only starts the close handshake;
            // onClosing and onClosed follow asynchronously.
            webSocket.close(1001, "task over");
        }
    }

    protected abstract void handleMessage(String textMessage, String method, int msgId);

    public void send(String text) {
        if (webSocket != null) {
            // send queues the text and returns without waiting; its boolean result is discarded.
            webSocket.send(text);
        }
    }
}
