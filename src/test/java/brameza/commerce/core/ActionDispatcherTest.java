package brameza.commerce.core;

import com.brameza.xuepay.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brameza.commerce.account.AccountManager;
import brameza.commerce.auth.AuthParams;
import brameza.commerce.model.UserMe;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    private StubServer server;
    private final int[] status = {-9};

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private int refreshAccount() throws Exception {
        status[0] = -9;
        ActionDispatcher.getInstance().refreshAccount((what, s, data) -> status[0] = s);
        TestSupport.await(() -> status[0] != -9);
        return status[0];
    }

    @Test
    public void webLoginResultIsDispatched() throws Exception {
        // 网页登录最后跳转到 brameza2m?json= 地址
        Request request = new Request.Builder().url("http://127.0.0.1:18765/web/login")
                .post(new FormBody.Builder().add("user", "lina").add("pwd", "ln654321").build()).build();
        String url;
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(request).execute()) {
            url = response.header("Location");
        }
        ActionDispatcher dispatcher = ActionDispatcher.getInstance();
        assertEquals(0, dispatcher.dispatch(url));
        String token = UserMe.load().getToken();
        assertTrue(new SessionManager().isLoggedIn());
        assertTrue(AuthParams.getUrlQuery().contains("token=" + token));
        assertEquals("2022030456", AccountManager.getInstance().getCurrentUser().getUserSno());
        assertEquals(0, refreshAccount());

        assertNotEquals(0, dispatcher.dispatch("http://127.0.0.1:18765/web/privacy"));
        assertEquals(token, UserMe.load().getToken());

        dispatcher.reset();
        assertFalse(new SessionManager().isLoggedIn());
        assertNull(AccountManager.getInstance().getCurrentUser().getAccount());
    }

    @Test
    public void refreshAccountAnswersTwoAfterTokenRevoked() throws Exception {
        TestSupport.login(server, "zhangwei", "zw123456");
        assertEquals(0, refreshAccount());
        server.revokeTokens();
        assertEquals(2, refreshAccount());
    }
}
