/*
 * Returns the platform's default SSLSocketFactory, cast from the SocketFactory type that
 * getDefault declares.
 */
package brameza.commerce.network;

import javax.net.ssl.SSLSocketFactory;

public final class SslSocketFactories {

    /**
     * 系统默认的SSL连接
     */
    public static SSLSocketFactory create() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
