/*
 * connectSocket opens the TCP connection with the timeouts from HttpParams, then passes it to the
 * layered createSocket. That method wraps the socket in TLS from the platform default factory,
 * sets SNI only for host names, finishes the handshake and checks the certificate before
 * returning. isSecure is true only for an SSL socket that is still open.
 */
package com.quavodor.school.application.ssl;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory for the Apache HTTP client: connects a plain socket, layers TLS over it
 * with the host name sent as SNI, and checks the server certificate against that host name.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {

    /**
     * The platform default factory, so the system trust store and enabled protocols apply.
     */
    private final SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

    @Override
    public Socket createSocket() {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // Reuses a socket the client made through createSocket(), and makes a new one only when
        // none is passed.
        Socket plain = sock != null ? sock : createSocket();
        if (localAddress != null || localPort > 0)
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        // A connection timeout of 0 in the params means waiting without limit, by Socket
        // semantics; the read timeout set next follows the same rule.
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // autoClose true makes closing the TLS socket also close the plain socket beneath it.
        return createSocket(plain, host, port, true);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
        // SNI carries host names only, never address literals.
        if (!InetAddressUtils.isIPv4Address(host) && !InetAddressUtils.isIPv6Address(host)) {
            SSLParameters sslParameters = ssl.getSSLParameters();
            sslParameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
            ssl.setSSLParameters(sslParameters);
        }
        // The handshake runs here, not on first write, so the certificate is checked before any
        // HTTP bytes are sent.
        ssl.startHandshake();
        if (!hostnameVerifier.verify(host, ssl.getSession())) {
            // The socket is closed before the throw, so a rejected connection is not left open.
            ssl.close();
            throw new SSLPeerUnverifiedException("Certificate does not match host " + host);
        }
        return ssl;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket && !sock.isClosed();
    }
}
