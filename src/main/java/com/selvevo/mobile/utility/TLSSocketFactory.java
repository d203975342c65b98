/*
 * Wraps the socket factory of a "TLS" SSLContext built from the caller's trust managers and
 * forwards every call to it. Each createSocket variant passes the new socket through enableTLS
 * before returning it, so TLSv1.2 is switched on wherever the socket supports it but has it off.
 * The cipher-suite queries go straight to the delegate. The delegate is the only state, and it is
 * set once in the constructor.
 */
package com.selvevo.mobile.utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Socket factory over a "TLS" SSLContext initialised with the given trust managers. Every socket
 * it creates has TLSv1.2 enabled in addition to the protocols enabled by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public TLSSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null random source let the provider pick its defaults, so only
        // the trust managers come from the caller.
        context.init(null, trustManagers, null);
        delegate = context.getSocketFactory();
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
    public Socket createSocket() throws IOException {
        // The socket is not yet connected, so the protocol list set here applies to the handshake
        // made when it connects later.
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; with autoClose set, closing the returned
        // socket also closes s.
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Adds TLSv1.2 to the socket's enabled protocols when the socket supports it and lacks it.
     */
    private Socket enableTLS(Socket socket) {
        // Any socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] enabled = sslSocket.getEnabledProtocols();
            boolean hasTls12 = false;
            for (String protocol : enabled) {
                if (protocol.equals("TLSv1.2")) {
                    hasTls12 = true;
                    break;
                }
            }
            boolean supportsTls12 = false;
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.equals("TLSv1.2")) {
                    supportsTls12 = true;
                    break;
                }
            }
            // The supported check is needed because setEnabledProtocols throws
            // IllegalArgumentException for a protocol the socket cannot use.
            if (!hasTls12 && supportsTls12) {
                // Keeps the existing order and appends the new entry, for example {"TLSv1",
                // "TLSv1.1"} becomes {"TLSv1", "TLSv1.1", "TLSv1.2"}.
                String[] protocols = new String[enabled.length + 1];
                System.arraycopy(enabled, 0, protocols, 0, enabled.length);
                protocols[enabled.length] = "TLSv1.2";
                sslSocket.setEnabledProtocols(protocols);
            }
        }
        // The same socket object is returned, changed in place or not at all.
        return socket;
    }
}
