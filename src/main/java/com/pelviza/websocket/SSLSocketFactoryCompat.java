/*
 * A TLS socket factory that checks server certificates with the trust manager it is given. Each
 * createSocket variant lets the wrapped factory build the socket, then passes it through
 * enableTls. enableTls turns on whichever of TLS 1.1, 1.2 and 1.3 the socket supports. Cipher
 * suite queries go straight to the wrapped factory.
 */
package com.pelviza.websocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory that checks certificates with the given trust manager and turns on TLS 1.1,
 * 1.2 and 1.3 wherever the platform supports them (older Android has them off by default).
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {

    /**
     * These replace the socket's enabled list, so older protocols such as TLSv1 are switched off
     * whenever at least one of these is supported.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2", "TLSv1.3"};

    private final SSLSocketFactory delegate;

    public SSLSocketFactoryCompat(X509TrustManager trustManager) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // With no key managers, no client certificate is offered; a null SecureRandom selects the
        // default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Example: if the socket supports TLSv1, TLSv1.1 and TLSv1.2, the enabled list becomes
            // [TLSv1.1, TLSv1.2] and TLSv1 is dropped.
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> enabled = new ArrayList<>();
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // When none of the three is supported, the socket keeps its own defaults instead of
            // getting an empty protocol list.
            if (!enabled.isEmpty()) {
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        // Sockets that are not SSLSockets are returned unchanged.
        return socket;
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket s; autoClose decides whether closing the TLS
        // socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
