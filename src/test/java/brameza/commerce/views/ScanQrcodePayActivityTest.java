/*
 * Tests the QR pay screen and the gateway socket behind it. The first test runs the whole flow
 * against the stub server: the cached school profile and a login come first, then the screen shows
 * a code, answers the gateway, shows a pushed trade result with a fresh code, opens the bar-code
 * screen with the current code and closes its socket when stopped. The second test points the
 * socket at a MockWebServer gateway through the cached profile and checks that malformed frames, a
 * door push and a refused upgrade all reach the callback in order.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brameza.commerce.R;
import brameza.commerce.core.SchoolManager;
import brameza.commerce.model.CloudSocketPush;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.views.new_qrcode.socket.PollGatewaySocket;
import brameza.commerce.views.new_qrcode.socket.SocketManager;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQrcodePayActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void showsCodeAnswersGatewayAndShowsTrade() throws Exception {
        // The profile for the chosen school is fetched in the background, so the test waits until
        // it is cached before logging in and opening the screen.
        SchoolManager.getInstance().setSchoolId("10001");
        TestSupport.await(() -> CacheUtils.get("school_profile") != null);
        TestSupport.login(server, "zhangwei", "zw123456");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQrcodePayActivity.class).putExtra("key", "HOME");
        ActivityController<ScanQrcodePayActivity> controller = Robolectric.buildActivity(ScanQrcodePayActivity.class, intent).setup();
        ScanQrcodePayActivity activity = controller.get();
        TextView number = activity.findViewById(R.id.tv_code_num);
        TextView result = activity.findViewById(R.id.tv_pay_result);
        ImageView image = activity.findViewById(R.id.img_qrcode);
        // The stub counts the app's answers to the gateway; the first one must arrive, together
        // with a shown code, before any charge or heartbeat is sent.
        TestSupport.await(() -> number.length() > 0 && server.acks() == 1);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        String shown = number.getText().toString();

        // 扣款后推送交易结果，换新码
        server.charge(shown.replace(" ", ""), "12.50", "一食堂");
        // A trade push both fills the result line and replaces the code, so both are awaited.
        TestSupport.await(() -> result.length() > 0 && !number.getText().toString().equals(shown));
        assertEquals("一食堂 收款 12.50 元：SUCCESS", result.getText().toString());

        // Clicking the QR image opens the bar-code screen with the code as shown now (spaces
        // removed) and the logged-in account.
        image.performClick();
        Intent barCode = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarCodeActivity.class.getName(), barCode.getComponent().getClassName());
        assertEquals(number.getText().toString().replace(" ", ""), barCode.getStringExtra("code_num"));
        assertEquals("zhangwei", barCode.getStringExtra("account"));

        // 网关的心跳得到应答
        server.heartbeat();
        // A heartbeat from the gateway is answered too, taking the count of answers from one to
        // two.
        TestSupport.await(() -> server.acks() == 2);

        // Pausing and stopping the screen is what closes its socket; destroy follows only once the
        // stub sees no open sockets.
        controller.pause().stop();
        TestSupport.await(() -> server.openSockets() == 0);
        controller.destroy();
    }

    @Test
    public void badFramesDoorPushesAndRefusalsReachTheCallback() throws Exception {
        MockWebServer gateway = new MockWebServer();
        // On open the gateway sends three frames in order: one that is not JSON, one with an empty
        // method, and one push whose method and content the callback should report as a door
        // opening.
        gateway.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("not a frame");
                webSocket.send("{\"method\":\"\",\"msgId\":1}");
                webSocket.send("{\"method\":\"brameza.cloudcard.pollgw.push\",\"msgId\":2,\"content\":\"brameza_0017\"}");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the client's close with a normal close lets the socket finish its
                // shutdown.
                webSocket.close(1000, null);
            }
        }));
        // Port 0 lets the system pick a free port on the loopback address.
        gateway.start(InetAddress.getByName("127.0.0.1"), 0);
        // The socket takes its gateway address from the cached profile's payCodeUrl, so this aims
        // it at the mock.
        CacheUtils.put("school_profile", "{\"payCodeUrl\":\"" + gateway.url("/") + "\"}");
        // Callbacks arrive on the socket's thread while the test thread polls the list, hence a
        // thread-safe list.
        List<String> reports = new CopyOnWriteArrayList<>();
        // Only errors and pushes are recorded; open, sign-in and heartbeat are ignored.
        PollGatewaySocket socket = new PollGatewaySocket(new SocketManager.SocketManagerCallback() {
            public void onOpen() { }
            public void onSignIn(int msgId) { }
            public void onHeartbeat(int msgId) { }
            public void onError(String error) {
                reports.add(error);
            }
            public void onPush(SocketManager.ReceivedOperate o, String d, CloudSocketPush.MsgContent m) {
                reports.add(o + " " + d);
            }
        });
        socket.connect();
        // The three reports follow the order of the frames: a parse error, an empty-method error,
        // then the push as its operation name and data.
        TestSupport.await(() -> reports.size() == 3);
        assertEquals("massage格式化失败", reports.get(0));
        assertEquals("method is empty!", reports.get(1));
        assertEquals("OPEN_DOOR brameza_0017", reports.get(2));
        // a gateway that refuses the upgrade is reported too
        gateway.enqueue(new MockResponse().setResponseCode(500));
        socket.connect();
        TestSupport.await(() -> reports.size() == 4);
        // The refusal's text is used as the assertion message so a failure shows it.
        assertTrue(reports.get(3), reports.get(3).contains("500"));
        socket.close();
        gateway.shutdown();
    }
}
