/*
 * Tests the presenter's support-check and card-creation flows through real activities. The
 * presenter singleton's walletApi is replaced with FakeApi, which never answers by itself: a test
 * clicks a button, then calls the captured check or card callback by hand and asserts the toast,
 * the started intent or the absence of either. Because the singleton outlives each test, tearDown
 * puts a fresh WalletApiImpl back so a fake never leaks into the next test. One test instead sends
 * a gzip reply through JsonPostClient from a MockWebServer.
 */
package com.brameza.xuepay.hwwalletnfc.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.brameza.xuepay.hwwalletnfc.R;
import com.brameza.xuepay.hwwalletnfc.TestActivity;
import com.brameza.xuepay.hwwalletnfc.api.WalletApi;
import com.brameza.xuepay.hwwalletnfc.api.WalletApiImpl;
import com.brameza.xuepay.hwwalletnfc.http.JsonPostClient;
import com.brameza.xuepay.hwwalletnfc.http.ResultCallback;
import com.brameza.xuepay.hwwalletnfc.ui.activity.CardDetailActivity;
import com.brameza.xuepay.hwwalletnfc.ui.activity.CreateCardCardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HwWalletPresenterImplTest {
    /**
     * Taken from getInstance so it is the same object the activities use; the cast exposes the
     * walletApi field the tests swap.
     */
    private final HwWalletPresenterImpl presenter = (HwWalletPresenterImpl) HwWalletPresenterImpl.getInstance();
    private final FakeApi api = new FakeApi();

    /** Keeps what the presenter asks for, so the test answers it. */
    static class FakeApi implements WalletApi {
        /**
         * Token from the latest call of either method; the intent's "token" extra is expected
         * here.
         */
        String token;
        /**
         * Stays null until the presenter asks for the support check, so a test can assert that the
         * step was never reached.
         */
        ResultCallback check;
        /**
         * Stays null until createJwe is called, which marks that the support check passed.
         */
        ResultCallback card;

        @Override
        public void queryIssuerAndFlag(String dataGather, String deviceInfo, int clientType, String os, ResultCallback callback) {
            token = dataGather;
            check = callback;
        }

        @Override
        public void createJwe(String token, ResultCallback callback) {
            this.token = token;
            card = callback;
        }
    }

    @After
    public void tearDown() {
        // The presenter is shared, so without this reset a FakeApi would stay installed for later
        // tests.
        presenter.walletApi = new WalletApiImpl();
    }

    private ActivityController<CreateCardCardActivity> cardScreen() {
        // The "tok-1" extra is what answersReachTheCardScreen expects to find in api.token after
        // the click.
        Intent intent = new Intent().putExtra("token", "tok-1");
        return Robolectric.buildActivity(CreateCardCardActivity.class, intent).setup();
    }

    @Test
    public void createCardReportsUnreachableServer() throws Exception {
        // The real client gets no usable answer, and that failure is expected to show the
        // not-supported toast; await is needed because the failure arrives asynchronously.
        presenter.walletApi = new WalletApiImpl();
        cardScreen().get().findViewById(R.id.wallet_create_card).performClick();
        TestSupport.await(() -> "该手机暂不支持华为NFC功能".equals(ShadowToast.getTextOfLatestToast()));

        // The detail screen is expected to hide its header add button and to finish when back is
        // clicked.
        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.wallet_layout_header_add).getVisibility());
        detail.findViewById(R.id.wallet_layout_header_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void compressedRepliesArriveAsText() throws Exception {
        Buffer body = new Buffer();
        // Closing the sink in try-with-resources writes the gzip trailer into body before the
        // reply is queued.
        try (BufferedSink gzip = Okio.buffer(new GzipSink(body))) {
            gzip.writeUtf8("{\"returnCode\":\"200\"}");
        }
        MockWebServer wallet = new MockWebServer();
        wallet.enqueue(new MockResponse().addHeader("Content-Encoding", "gzip").setBody(body));
        // Copy-on-write because the callback may add from a network thread while await polls from
        // the test thread.
        List<String> replies = new CopyOnWriteArrayList<>();
        JsonPostClient.postJson(wallet.url("/issuerAndFlag").toString(), Collections.singletonMap("ticket", "t"),
                new ResultCallback<String>() {
                    public void onSuccess(String s) {
                        replies.add(s);
                    }

                    public void onFailure() {
                        replies.add("failure");
                    }
                });
        TestSupport.await(() -> replies.size() == 1);
        assertEquals("{\"returnCode\":\"200\"}", replies.get(0));
        wallet.shutdown();
    }

    @Test
    public void answersReachTheCardScreen() {
        presenter.walletApi = api;
        ActivityController<CreateCardCardActivity> controller = cardScreen();
        Activity screen = controller.get();
        screen.findViewById(R.id.wallet_create_card).performClick();
        assertEquals("tok-1", api.token);
        // A failed check and a returnCode of "500" are both expected to end in the same
        // not-supported toast without calling createJwe.
        api.check.onFailure();
        assertEquals("该手机暂不支持华为NFC功能", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.wallet_create_card).performClick();
        api.check.onSuccess("{\"returnCode\":\"500\"}");    // the server: not supported
        assertEquals("该手机暂不支持华为NFC功能", ShadowToast.getTextOfLatestToast());
        assertNull(api.card);

        screen.findViewById(R.id.wallet_create_card).performClick();
        // A "200" check leads to createJwe. The "obj" of a "200" reply, here "JWE", is appended
        // after "content=" in the save URI the screen starts.
        api.check.onSuccess("{\"returnCode\":\"200\"}");
        api.card.onSuccess("{\"returnCode\":\"200\",\"obj\":\"JWE\"}");
        assertEquals("wallet://com.huawei.wallet/walletkit/consumer/pass/save?content=JWE",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // A non-200 reply to the same card callback shows the open-card failure toast instead.
        api.card.onSuccess("{\"returnCode\":\"500\"}");
        assertEquals("开卡失败", ShadowToast.getTextOfLatestToast());

        // From here every reply must be silent: a non-JSON body, then any reply after the screen
        // is destroyed. The toast count must not change and no activity may start.
        int toasts = ShadowToast.shownToastCount();
        api.card.onSuccess("<html>");
        controller.destroy();
        api.check.onSuccess("{}");
        api.card.onSuccess("{\"returnCode\":\"200\",\"obj\":\"JWE\"}");
        api.card.onFailure();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void brandAndWalletVersionChecks() {
        presenter.walletApi = api;
        Activity test = Robolectric.buildActivity(TestActivity.class, new Intent().putExtra("token", "tok-2")).setup().get();
        // A rejected brand shows its own toast and sends no request, so check stays null.
        ShadowBuild.setBrand("Xiaomi");
        test.findViewById(R.id.support_check).performClick();
        assertEquals("非华为手机，不支持此功能", ShadowToast.getTextOfLatestToast());
        assertNull(api.check);
        ShadowBuild.setBrand("HUAWEI");
        test.findViewById(R.id.support_check).performClick();
        assertEquals("tok-2", api.token);

        // With no wallet package installed, add_coupon reports a wallet version that is too low.
        test.findViewById(R.id.add_coupon).performClick();
        assertEquals("钱包手机版本过低", ShadowToast.getTextOfLatestToast());
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.huawei.wallet";
        // Version code 90009300 is still refused. The count reaches 3 (brand toast, then two
        // version toasts), and card stays null.
        wallet.versionCode = 90009300;
        shadowOf(test.getPackageManager()).installPackage(wallet);
        test.findViewById(R.id.add_coupon).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(api.card);
        // Reinstalling the same PackageInfo replaces the entry; 90009301 is the first code that
        // lets the flow reach createJwe.
        wallet.versionCode = 90009301;
        shadowOf(test.getPackageManager()).installPackage(wallet);
        test.findViewById(R.id.add_coupon).performClick();
        assertNotNull(api.card);
    }
}
