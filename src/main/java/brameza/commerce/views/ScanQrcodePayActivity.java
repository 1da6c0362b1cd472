/*
 * Shows the user's payment QR code, with its number in groups of four, and listens on a push
 * gateway socket for payment and door results. onCreate reads the account, the intent flag and the
 * session token, requests a code and creates the socket. The socket connects in onStart and closes
 * in onStop and onDestroy. Sign-in and heartbeat frames are answered with a "<method>.ack" frame
 * that carries the same msgId.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.model.CloudSocketPush;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.new_qrcode.socket.PollGatewaySocket;
import brameza.commerce.views.new_qrcode.socket.SocketManager;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeClient;

/**
 * 付款二维码：推送网关通知交易结果
 */
public class ScanQrcodePayActivity extends BaseActivity implements SocketManager.SocketManagerCallback {

    private ImageView qrCodeImage;
    private TextView numberText;
    private TextView resultText;
    private PollGatewaySocket socket;
    private String account;
    /**
     * The "key" intent extra, passed unchanged to the code request and to BarCodeActivity.
     */
    private String flag;
    private String ticketId;
    /**
     * Null until the first code request succeeds, so a tap on the image before then passes a null
     * code_num.
     */
    private String codeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode_pay);
        qrCodeImage = findViewById(R.id.img_qrcode);
        numberText = findViewById(R.id.tv_code_num);
        resultText = findViewById(R.id.tv_pay_result);
        account = UserMe.load().getAccount();
        flag = getIntent().getStringExtra("key");
        // The session token serves as ticketId.
        ticketId = UserMe.load().getToken();
        // 点击二维码打开条码
        qrCodeImage.setOnClickListener(v -> startActivity(new Intent(this, BarCodeActivity.class)
                .putExtra("code_num", codeNum).putExtra("account", account)
                .putExtra("flag", flag).putExtra("ticketId", ticketId)));
        // Created once here; the socket connects again each time the activity becomes visible.
        socket = new PollGatewaySocket(this);
        loadCode();
    }

    private void loadCode() {
        // Status 0 carries the code as data, status 1 a server message to show, and any other
        // status shows a generic load error.
        OfflineQrCodeClient.getInstance().requestCode(account, null, flag, ticketId, (what, status, data) -> {
            if (status == 0) {
                codeNum = data.toString();
                // createQrCode may return null, and setImageBitmap(null) then clears the image.
                qrCodeImage.setImageBitmap(BarcodeUtils.createQrCode(codeNum));
                numberText.setText(StringUtils.formatCodeNumber(codeNum));
            } else if (status == 1) {
                ToastUtils.show(this, data.toString());
            } else {
                ToastUtils.show(this, R.string.err_load_data);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        socket.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed when the activity stops, so no pushes are handled while it is hidden.
        socket.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socket.close();
    }

    private void ack(String method, int msgId) {
        // For example, ack("brameza.cloudcard.pollgw.heartbeat", 7) sends
        // {"method":"brameza.cloudcard.pollgw.heartbeat.ack","msgId":7}.
        socket.send("{\"method\":\"" + method + ".ack\",\"msgId\":" + msgId + "}");
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onSignIn(int msgId) {
        ack("brameza.cloudcard.pollgw.signin.app", msgId);
    }

    @Override
    public void onHeartbeat(int msgId) {
        ack("brameza.cloudcard.pollgw.heartbeat", msgId);
    }

    @Override
    public void onError(String error) {
        // View changes go through runOnUiThread, so this works from whatever thread the socket
        // calls back on.
        runOnUiThread(() -> resultText.setText(error));
    }

    /**
     * 交易结果显示后付款码已用过，重新获取
     */
    @Override
    public void onPush(SocketManager.ReceivedOperate operate, String doorId, CloudSocketPush.MsgContent msgContent) {
        runOnUiThread(() -> {
            // OPEN_DOOR shows the door id; every other operation is handled as a trade and reads
            // msgContent, which must then be non-null.
            if (operate == SocketManager.ReceivedOperate.OPEN_DOOR) {
                resultText.setText(getString(R.string.pay_open_door, doorId));
            } else {
                resultText.setText(getString(R.string.pay_trade_result, msgContent.merchant, msgContent.amount, msgContent.result));
                // A new code is requested after every trade result.
                loadCode();
            }
        });
    }
}
