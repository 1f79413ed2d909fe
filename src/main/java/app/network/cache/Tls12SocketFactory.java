/*
 * Wraps another SSLSocketFactory so that each socket it creates has TLS 1.2 added to its enabled
 * protocols. Every createSocket overload forwards its arguments to the delegate and passes the
 * result through enableTls12, while the cipher suite queries go straight to the delegate.
 */
package app.network.cache;

import okhttp3.TlsVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * Reads the socket's current protocols, adds the TLS 1.2 name and writes the set back, so
     * protocols that were already enabled stay enabled. Sockets that are not SSLSockets, or that
     * report null protocols, are returned untouched.
     */
    public final Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] protocols = sslSocket.getEnabledProtocols();
            if (protocols != null) {
                // The HashSet drops a duplicate TLS 1.2 entry when the socket already has it, but
                // it does not keep the original protocol order.
                HashSet<String> enabled = new HashSet<>(Arrays.asList(protocols));
                enabled.add(TlsVersion.TLS_1_2.javaName());
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layered form that wraps an already connected socket s; autoClose decides whether closing
        // the returned socket also closes s.
        Socket result = delegate.createSocket(s, host, port, autoClose);
        return enableTls12(result);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket result = delegate.createSocket(host, port);
        return enableTls12(result);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {
        Socket result = delegate.createSocket(host, port, localHost, localPort);
        return enableTls12(result);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket result = delegate.createSocket(host, port);
        return enableTls12(result);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress,
                               int localPort) throws IOException {
        Socket result = delegate.createSocket(address, port, localAddress, localPort);
        return enableTls12(result);
    }
}
