/*
 * Plain mutable holder for a push message's title, body and extra string; every field is null
 * until set, and nothing is validated.
 */
package brameza.jpush;

/**
 * 推送消息：标题、内容、附加字段
 */
public class MessageMode {
    private String title;
    private String msg;
    private String extra;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
