/*
 * Creates TLS sockets for an HttpsURLConnection so the handshake and the certificate check use the
 * connection's Host header rather than the host the URL names. Only the layered
 * createSocket(Socket, host, port, autoClose) builds a socket: it takes the address of the plain
 * socket the connection opened, opens a new TLS socket to it limited to TLS 1.2 and above, sets
 * SNI to the Host value, and verifies the session against that name before returning it. The
 * connection given to the constructor has to be the one using this factory, because its Host
 * property is read at socket creation.
 */
package com.tencent.ysdk.shell.framework.network;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import log.Logger2;

public class SniSocketFactory extends SSLSocketFactory {
    /**
     * Read only for its Host request property, which has to be set before connecting for SNI to
     * use it.
     */
    private HttpsURLConnection connection;

    public SniSocketFactory(HttpsURLConnection connection) {
        super();
        this.connection = connection;
    }

    @Override
    public Socket createSocket() {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port) {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) {
        return null;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Without a Host header, SNI and verification fall back to the host argument.
        String hostHeader = connection.getRequestProperty("Host");
        if (null != hostHeader) {
            host = hostHeader;
        }
        Logger2.info("SNISSLSocketFactory", "customized createSocket host is: " + host);
        // Only the remote address is kept; a new TLS socket is opened to it, and the plain one is
        // closed only when autoClose is set.
        InetAddress address = s.getInetAddress();
        if (autoClose) {
            // we don't need the plainSocket
            s.close();
        }
        // create and connect SSL socket, but don't do hostname verification yet
        SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        // getDefault(0) gives a factory with no handshake timeout.
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);

        // enable the supported protocols from TLS 1.2 on; SSL and TLS 1.0/1.1 stay off
        List<String> protocols = new ArrayList<>();
        for (String protocol : ssl.getSupportedProtocols()) {
            // Example: from TLSv1, TLSv1.1, TLSv1.2 and TLSv1.3, only TLSv1.2 and TLSv1.3 stay
            // enabled; if none match, the enabled list is empty.
            if (protocol.matches("TLSv1\\.[2-9]")) {
                protocols.add(protocol);
            }
        }
        ssl.setEnabledProtocols(protocols.toArray(new String[0]));

        // set up SNI before the handshake
        Logger2.info("SNISSLSocketFactory", "Setting SNI hostname");
        sslSocketFactory.setHostname(ssl, host);

        // now do the hostname verification
        SSLSession session = ssl.getSession();
        // getSession runs the handshake; if that fails it returns an invalid session, which the
        // verifier rejects, so the failure surfaces here as SSLPeerUnverifiedException.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        Logger2.info("SNISSLSocketFactory", "Established " + session.getProtocol() + " connection with " + session.getPeerHost() +
                " using " + session.getCipherSuite());

        return ssl;
    }
}
