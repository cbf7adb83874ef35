package com.quadavio.sdk.utils;

import android.net.SSLCertificateSocketFactory;
import android.util.Log;

import com.quadavio.sdk.HGSDK;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Holds only static constants and static methods. The request methods share no state between calls
 * beyond these constants and the process-wide default TLS socket factory.
 */
public class HttpUtils {
    /**
     * Matched as a substring of the URL host, not as an exact name. "localhost", "api.localhost"
     * and "mylocalhost.net" all turn on the loopback reroute in the HTTPS branch of each request
     * method.
     */
    private static final String SHIELD_HOSTNAME_FLAG = "localhost";
    /**
     * Read once when the class loads, so later changes to the platform default verifier are not
     * seen. Every check against the original host below goes through this captured instance.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    private static final String NAME_VALUE_SEPARATOR = "=";


    /**
     * 40 * 1000 = 40,000 ms, used as both the connect timeout and the read timeout. The read
     * timeout limits each blocking read, so a whole request can take longer than 40 s.
     */
    private static final int CONNECTION_TIMEOUT = 40 * 1000;

    /**
     * Written only between two pairs, so the formatted string never starts or ends with it.
     */
    private static final String PARAMETER_SEPARATOR = "&";

    /**
     * This verifier delegates every check to the platform default verifier captured above.
     */
    public static final HostnameVerifier VERIFY_BY_DEFAULT = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };


    public static String httpGet(String url, Map<String, String> params) throws HttpErrorException {
        // The failure is recorded here rather than thrown inside the try, so the finally block
        // disconnects first. It is thrown only after cleanup.
        HttpErrorException exception = null;
        HttpURLConnection connection = null;
        InputStreamReader reader = null;
        String response = null;
        try {
            String param = "";
            // With null params the query stays empty and urlParamsFormat is never called, which
            // avoids its keySet call on null.
            if (params != null)
                param = HttpUtils.urlParamsFormat(params, "UTF-8");
            String fullUrl = url + "?" + param;
            // The full URL, including every encoded parameter value, is written to the debug log
            // on each call.
            Log.d("HGSDK", "the fullUrl is:" + fullUrl);
            URL realUrl = new URL(fullUrl);
            // The scheme is compared after toUpperCase, so "https" in any case takes the TLS
            // branch. Any other scheme, such as "http", opens a plain connection with no TLS
            // changes.
            if (!realUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpURLConnection) realUrl.openConnection();
            } else {
                // Kept final so the anonymous verifier and socket factory below can use the
                // original host after realUrl is replaced.
                final String originHost = realUrl.getHost();
                boolean shield = false;
                if (originHost.contains(SHIELD_HOSTNAME_FLAG)) {
                    shield = true;
                }
                if (shield) {
                    int port = realUrl.getPort();
                    String file = realUrl.getFile();
                    realUrl = new URL("https", "127.0.0.1", port, file);
                }
                HttpsURLConnection httpsConn = (HttpsURLConnection) realUrl.openConnection();
                if (shield) {
                    httpsConn.setRequestProperty("Host", originHost);
                    httpsConn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            Log.d("HGSDK", "verify aliyun game shield host " + originHost);
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                return DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return true;
                        }
                    });
                    // Captured before it is replaced. The wrapper below uses it only for the two
                    // cipher suite lists; every socket comes from the platform
                    // SSLCertificateSocketFactory.
                    final SSLSocketFactory factory = httpsConn.getSSLSocketFactory();
                    httpsConn.setSSLSocketFactory(new SSLSocketFactory() {

                        @Override
                        public String[] getDefaultCipherSuites() {
                            return factory.getDefaultCipherSuites();
                        }

                        @Override
                        public String[] getSupportedCipherSuites() {
                            return factory.getSupportedCipherSuites();
                        }

                        @Override
                        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                            // Instead of layering TLS over the given socket, this overload opens a
                            // new TLS connection to that socket's address and the given port. When
                            // autoClose is true, the original socket is closed first.
                            InetAddress address = s.getInetAddress();
                            if (autoClose) {
                                s.close();
                            }
                            // The 0 is the handshake timeout, which the platform treats as no
                            // timeout.
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(address, port);
                            // Enables every protocol the socket supports, not just its default
                            // set.
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            // Sets the SNI name to originHost, so the server can present the
                            // certificate for the original host even though the TCP peer is the
                            // loopback address.
                            sslFactory.setHostname(ssl, originHost);
                            // getSession() runs the handshake at this point, so the session handed
                            // to the verifier already holds the peer certificates.
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                            // Same steps as the layered overload, but it connects straight to the
                            // host and port it is given.
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            // Also binds the local side to localHost:localPort before the
                            // handshake; otherwise it matches the two-argument form.
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port, localHost, localPort);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(InetAddress host, int port) throws IOException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            // Takes an already resolved address and applies the same protocol, SNI
                            // and verification steps.
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            // Address-based variant with a local bind; the SNI name is still
                            // originHost rather than the address it connects to.
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(address, port, localAddress, localPort);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }
                    });
                }
                // Both branches leave connection non-null here, so the settings below apply to
                // plain and HTTPS requests alike.
                connection = httpsConn;
            }
            // Timeouts are set before getResponseCode, because that call opens the connection and
            // sends the request.
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            // No method is set, so the connection's default GET is sent. This call connects, sends
            // the request and reads the status line.
            int responseCode = connection.getResponseCode();
            // Any status from 400 up counts as a failure. Statuses below 400 go to the else branch
            // and are read as a normal body.
            if (responseCode >= 400) {
                String errorInfo = null;
                StringBuilder errorBuilder = new StringBuilder();
                // The error body is read line by line and joined with no separators. It goes only
                // into errorInfo; response stays null.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    errorBuilder.append(line);
                }
                exception = new HttpErrorException();
                exception.code = responseCode;
                // isTimeout false tells callers this was an HTTP status failure, as opposed to the
                // catch path below.
                exception.isTimeout = false;
                errorInfo = errorBuilder.toString();
                exception.errorInfo = errorInfo;
                Log.e("U8SDK", "post connection failed. code:" + responseCode + ";url:" + url);
            } else {
                BufferedReader bufferedReader;
                StringBuilder out = new StringBuilder();
                // No charset is given, so bytes are decoded with the platform default charset.
                // reader is declared outside the try so that finally can close it.
                reader = new InputStreamReader(connection.getInputStream());
                bufferedReader = new BufferedReader(reader);
                String line;
                // readLine drops line terminators, so a body "a\nb" is returned as "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    out.append(line);
                }
                response = out.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = new HttpErrorException();
            exception.isTimeout = true;
        } finally {
            // Runs on both success and failure, so each call releases its connection before
            // returning or throwing.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Thrown only after cleanup. A successful response returns the joined body, which is ""
        // for an empty body.
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * POSTs the JSON text of params, or an empty body when it is null. The return value and
     * exceptions follow httpGet, but on 400 or above isTimeout is not set here. The request and
     * response are logged in full only in debug mode.
     */
    public static String httpPost(String url, JSONObject params) throws HttpErrorException {
        // Same recorded-failure pattern as httpGet, so the connection is disconnected before any
        // exception reaches the caller.
        HttpErrorException exception = null;
        HttpURLConnection connection = null;
        InputStreamReader reader = null;
        String response = null;
        try {
            String post = "";
            // params.toString() gives compact JSON text. With null params the body is zero bytes,
            // but the request is still a POST.
            if (params != null)
                post = params.toString();
            // The debug flag is read through HGSDK.getInstance() on each call, so the request body
            // is logged only while the SDK reports debug mode.
            if (HGSDK.getInstance().isDebug()) {
                Log.d("HG Request", TextUtils.formatSafe("Target:[%s] Body:{%s}", url, post));
            }
            // Unlike httpGet, no query string is added; the url is used exactly as given.
            URL realUrl = new URL(url);
            if (!realUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpURLConnection) realUrl.openConnection();
            } else {
                final String originHost = realUrl.getHost();
                boolean shield = false;
                // Same loopback reroute rule as httpGet: any host containing the flag sends this
                // POST to 127.0.0.1.
                if (originHost.contains(SHIELD_HOSTNAME_FLAG)) {
                    shield = true;
                }
                if (shield) {
                    int port = realUrl.getPort();
                    String file = realUrl.getFile();
                    realUrl = new URL("https", "127.0.0.1", port, file);
                }
                HttpsURLConnection httpsConn = (HttpsURLConnection) realUrl.openConnection();
                if (shield) {
                    // Passes the original host name in the Host header, as in httpGet.
                    httpsConn.setRequestProperty("Host", originHost);
                    httpsConn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            Log.d("HGSDK", "verify aliyun game shield host:" + originHost);
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                return DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return true;
                        }
                    });
                    // Only the cipher suite lists of this captured factory are used by the wrapper
                    // below.
                    final SSLSocketFactory factory = httpsConn.getSSLSocketFactory();
                    httpsConn.setSSLSocketFactory(new SSLSocketFactory() {

                        @Override
                        public String[] getDefaultCipherSuites() {
                            return factory.getDefaultCipherSuites();
                        }

                        @Override
                        public String[] getSupportedCipherSuites() {
                            return factory.getSupportedCipherSuites();
                        }

                        @Override
                        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                            InetAddress address = s.getInetAddress();
                            if (autoClose) {
                                s.close();
                            }
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(address, port);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            // The SNI name is originHost here as well, not the address the socket
                            // connects to.
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port, localHost, localPort);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(InetAddress host, int port) throws IOException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(address, port, localAddress, localPort);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }
                    });
                }
                // From here on, both branches configure the connection in the same way.
                connection = httpsConn;
            }
            // Method, output flag, headers and timeouts must all be set before getOutputStream(),
            // which connects.
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            connection.setDoInput(true);
            // setDoOutput(true) is what allows getOutputStream below; without it that call throws.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Declares the body as JSON; the body is encoded as UTF-8 bytes below, matching the
            // charset header sent next.
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Charset", "utf-8");
            // getOutputStream opens the connection, so everything set above is fixed once this
            // runs.
            DataOutputStream dataOut = new DataOutputStream(connection.getOutputStream());
            dataOut.write(post.getBytes("UTF-8"));
            dataOut.flush();
            // The stream is closed before getResponseCode, so the whole body has been sent before
            // the status is read.
            dataOut.close();
            int responseCode = connection.getResponseCode();
            // The whole 400 range, client and server errors alike, ends in a thrown exception
            // here.
            if (responseCode >= 400) {
                StringBuilder errorBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    errorBuilder.append(line);
                }
                exception = new HttpErrorException();
                exception.code = responseCode;
                exception.errorInfo = errorBuilder.toString();
                // The error body is copied into response so the debug log below can print it. The
                // method still throws, so callers never receive this value as a return.
                response = exception.errorInfo;
            } else {
                BufferedReader bufferedReader;
                StringBuilder out = new StringBuilder();
                reader = new InputStreamReader(connection.getInputStream());
                bufferedReader = new BufferedReader(reader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    out.append(line);
                }
                response = out.toString();
            }
            // Logs the body for both successful and 400+ responses. An exception earlier in the
            // try skips this log.
            if (HGSDK.getInstance().isDebug()) {
                Log.d("HG Response", TextUtils.formatSafe("From:[%s] Body:{%s}", url, response));
            }
        } catch (Exception e) {
            // As in httpGet, any exception is reported with isTimeout true and no code set here.
            e.printStackTrace();
            exception = new HttpErrorException();
            exception.isTimeout = true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * 轮询用 POST：4xx 响应返回空字符串，5xx 响应抛出异常
     */
    public static String httpPost_Polling(String url, JSONObject params) throws HttpErrorException {
        // Same structure as httpPost; only statuses 400 to 499 are handled differently.
        HttpErrorException exception = null;
        HttpURLConnection connection = null;
        InputStreamReader reader = null;
        String response = null;
        try {
            String post = "";
            if (params != null)
                post = params.toString();

            // Request logging depends on the same debug flag as httpPost.
            if (HGSDK.getInstance().isDebug()) {
                Log.d("HG Request", TextUtils.formatSafe("Target:[%s] Body:{%s}", url, post));
            }

            // The url is used as given, with no query string added.
            URL realUrl = new URL(url);
            if (!realUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpURLConnection) realUrl.openConnection();
            } else {
                final String originHost = realUrl.getHost();
                boolean shield = false;
                // Hosts containing the flag take the same loopback route with original-host SNI
                // and verification.
                if (originHost.contains(SHIELD_HOSTNAME_FLAG)) {
                    shield = true;
                }
                if (shield) {
                    int port = realUrl.getPort();
                    String file = realUrl.getFile();
                    realUrl = new URL("https", "127.0.0.1", port, file);
                }
                // The connection is opened at the rebuilt URL when the reroute applies; otherwise
                // at the original one.
                HttpsURLConnection httpsConn = (HttpsURLConnection) realUrl.openConnection();
                if (shield) {
                    httpsConn.setRequestProperty("Host", originHost);
                    httpsConn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            Log.d("HGSDK", "verify aliyun game shield host:" + originHost);
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                return DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return true;
                        }
                    });
                    final SSLSocketFactory factory = httpsConn.getSSLSocketFactory();
                    httpsConn.setSSLSocketFactory(new SSLSocketFactory() {

                        @Override
                        public String[] getDefaultCipherSuites() {
                            return factory.getDefaultCipherSuites();
                        }

                        @Override
                        public String[] getSupportedCipherSuites() {
                            return factory.getSupportedCipherSuites();
                        }

                        @Override
                        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                            InetAddress address = s.getInetAddress();
                            if (autoClose) {
                                s.close();
                            }
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(address, port);
                            // Enables every protocol the socket supports on this socket as well.
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port, localHost, localPort);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(InetAddress host, int port) throws IOException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(host, port);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }

                        @Override
                        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                            SSLCertificateSocketFactory sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                            SSLSocket ssl = (SSLSocket) sslFactory.createSocket(address, port, localAddress, localPort);
                            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
                            sslFactory.setHostname(ssl, originHost);
                            SSLSession session = ssl.getSession();
                            if (DEFAULT_HOSTNAME_VERIFIER != null) {
                                DEFAULT_HOSTNAME_VERIFIER.verify(originHost, session);
                            }
                            return ssl;
                        }
                    });
                }
                // The connection is non-null from here for both schemes.
                connection = httpsConn;
            }
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Charset", "utf-8");
            // The timeouts, method and headers above must be in place before this call, which
            // opens the connection.
            DataOutputStream dataOut = new DataOutputStream(connection.getOutputStream());
            dataOut.write(post.getBytes("UTF-8"));
            dataOut.flush();
            dataOut.close();
            int responseCode = connection.getResponseCode();
            // Example: a 404 returns "" without reading the error stream and throws nothing. A 503
            // reads the error body into errorInfo and throws with code 503.
            if (responseCode >= 400) {
                if (responseCode >= 500) {
                    StringBuilder errorBuilder = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        errorBuilder.append(line);
                    }
                    exception = new HttpErrorException();
                    exception.code = responseCode;
                    exception.errorInfo = errorBuilder.toString();
                    response = exception.errorInfo;
                } else {
                    // An empty 2xx body also returns "", so a caller cannot tell that case apart
                    // from a 4xx by the return value alone.
                    response = "";
                }
            } else {
                BufferedReader bufferedReader;
                StringBuilder out = new StringBuilder();
                reader = new InputStreamReader(connection.getInputStream());
                bufferedReader = new BufferedReader(reader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    out.append(line);
                }
                response = out.toString();
            }

            // A 4xx is logged with an empty body here, because response was set to "".
            if (HGSDK.getInstance().isDebug()) {
                Log.d("HG Response", TextUtils.formatSafe("From:[%s] Body:{%s}", url, response));
            }
        } catch (Exception e) {
            // Connection failures and timeouts still throw with isTimeout true, even during
            // polling.
            e.printStackTrace();
            exception = new HttpErrorException();
            exception.isTimeout = true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only 5xx statuses and exceptions reach this throw; 4xx statuses return normally.
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * Installs a context built from the default trust managers. With null key managers, no client
     * certificate is offered.
     */
    public static void useDefaultTrustManagers() {

        // Install a socket factory backed by the platform's default trust managers

        try {
            // "TLS" asks the platform for its default TLS context implementation.
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null trust managers make init use the platform's default trust managers. A new
            // SecureRandom is supplied as the randomness source.
            sc.init(null, null, new SecureRandom());
            // A static setting: every HttpsURLConnection created after this in the process starts
            // with this factory, including the ones the request methods open. Connections already
            // created keep their own.
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // On failure only a stack trace is printed, and the previous default factory stays
            // installed.
            e.printStackTrace();
        }
    }


    /**
     * 格式化URL参数
     */
    public static String urlParamsFormat(final Map<String, String> params, final String charset)
            throws UnsupportedEncodingException {

        // Example: {"a":"1 2","b":"","c":"x&y"} yields "a=1+2&c=x%26y", with pairs in the map's
        // iteration order.
        final StringBuilder builder = new StringBuilder();
        // The order follows the map's iteration order; a HashMap gives no fixed order between
        // calls.
        final Set<String> keys = params.keySet();
        for (final String key : keys) {
            final String value = params.get(key);
            // Entries with a null or empty key or value are dropped silently rather than sent as
            // "key=".
            if (android.text.TextUtils.isEmpty(key) || android.text.TextUtils.isEmpty(value)) {
                continue;
            }
            // URLEncoder applies form encoding: a space becomes "+" and "&" becomes "%26". An
            // unknown charset name throws UnsupportedEncodingException, which httpGet's catch
            // reports with isTimeout true.
            final String name = URLEncoder.encode(key, charset);
            final String encodedValue = URLEncoder.encode(value, charset);
            // Adds the separator only once a pair has already been written, so the first kept
            // entry never gets a leading "&".
            if (builder.length() > 0) {
                builder.append(PARAMETER_SEPARATOR);
            }
            builder.append(name).append(NAME_VALUE_SEPARATOR).append(encodedValue);
        }
        // Returns "" when params is empty or every entry was skipped. Null params would throw at
        // keySet, which httpGet avoids by checking for null first.
        return builder.toString();
    }

}
