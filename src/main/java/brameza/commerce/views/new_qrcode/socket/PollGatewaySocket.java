/*
 * Routes push-gateway messages to the callback. SocketManager parses each text frame and then
 * calls handleMessage with the frame's method name and id. Sign-in and heartbeat go straight to
 * the callback, push content becomes a door-open or trade-result event, and any other method is
 * ignored.
 */
package brameza.commerce.views.new_qrcode.socket;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import brameza.commerce.model.CloudSocketPush;
import brameza.commerce.utils.SocketMessageUtils;

public class PollGatewaySocket extends SocketManager {


    public PollGatewaySocket(SocketManagerCallback callback) {
        super(callback);
    }

    /**
     * 处理接收到的消息
     */
    @Override
    public void handleMessage(String textMessage, String method, int msgId) {
        // Stays empty unless the push branch runs, which overwrites it with the parsed content.
        String result = "";
        switch (method) {
            case "brameza.cloudcard.pollgw.signin.app":
                callback.onSignIn(msgId);
                break;
            case "brameza.cloudcard.pollgw.heartbeat":
                // 接收到心跳信息
                callback.onHeartbeat(msgId);
                break;
            case "brameza.cloudcard.pollgw.push":
                // 接收到推送的消息
                result = SocketMessageUtils.getContent();
                Gson gson = new Gson();
                try {
                    // URL decoding turns %XX sequences back into UTF-8 characters and '+' into
                    // spaces, before the prefix check and JSON parse.
                    String message = URLDecoder.decode(result, "UTF-8");
                    // Door pushes pass the decoded content as the door id with null content. Trade
                    // pushes pass the parsed content with a null door id.
                    if (message.startsWith("brameza_0")) {
                        // 开门
                        callback.onPush(ReceivedOperate.OPEN_DOOR, message, null);
                    } else {
                        CloudSocketPush cloudSocketPush = gson.fromJson(message, CloudSocketPush.class);
                        CloudSocketPush.MsgContent msgContent = cloudSocketPush.getMsgContent();
                        // 交易推送
                        callback.onPush(ReceivedOperate.TRADE_RESULT, null, msgContent);
                    }
                } catch (UnsupportedEncodingException e) {
                    // If decoding fails, the stack trace is printed and no push reaches the
                    // callback.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }
}
