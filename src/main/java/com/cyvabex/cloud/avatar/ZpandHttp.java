/*
 * Sends one HTTP or HTTPS request and reports the outcome to native code. open picks a plain or
 * TLS connection and sets GET or POST. For POST, setBody, setConfig and setProperty queue the body
 * parts, the multipart boundary and the headers; a Content-Length header also fixes the streamed
 * body size. connect runs the request on a new thread, writes the body first for POST, and reads
 * the whole response as UTF-8 into the field that getBody returns. It then hands the connection id
 * and status to notifyStatus; TLS connections validate the server through the two inner classes.
 */
package com.cyvabex.cloud.avatar;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ZpandHttp {
    /**
     * Id given to open and passed back unchanged to notifyStatus, so native code can match the
     * report to its request.
     */
    private int    _connId;
    /**
     * open sets only one of these two fields, depending on isHttps; the other methods test both
     * for null and act on whichever is present.
     */
    private HttpURLConnection _httpConn;
    private HttpsURLConnection _httpsConn;
    /**
     * "POST" or "GET", set by open; connect reads it to decide whether a body must be written
     * before the status is requested.
     */
    private String _method;
    /**
     * Byte count given to setFixedLengthStreamingMode in sendData; it is assigned only by
     * setProperty with the Content-Length key and stays 0 otherwise.
     */
    private int _contentLength;
    /**
     * Multipart boundary; when non-empty, sendData writes it before every part and writes a
     * closing delimiter after the last part.
     */
    private String _boundary;
    /**
     * Body parts in the order setBody added them, each a map with the keys Header, Content and
     * IsFile; each POST open creates a fresh list.
     */
    private List<Map<String,String>> _list;
    /**
     * Response text of the last successful read, written by the worker thread in connect.
     */
    private String _resStr;
    /**
     * Installed as the sole trust manager of the TLS context for every HTTPS open on this
     * instance.
     */
    private myX509TrustManager trustManager = new myX509TrustManager();
    private myHostnameVerifier hostnameVerifier;

    /**
     * Rejects an empty chain or auth type, checks the leaf certificate's dates, and then defers to
     * the first X509TrustManager that the platform's default TrustManagerFactory yields.
     */
    public class myX509TrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

            // For client chains only presence is checked: a non-empty chain and a non-empty auth
            // type pass.
            if (chain == null || chain.length == 0) {
                throw new CertificateException("checkClientTrusted Certificate chain is invalid.");
            }
            if (TextUtils.isEmpty(authType)) {
                throw new CertificateException("checkClientTrusted Authentication  chain is invalid.");
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (chain == null || chain.length == 0) {
                throw new CertificateException("checkServerTrusted Certificate chain is invalid.");
            }
            if (TextUtils.isEmpty(authType)) {
                throw new CertificateException("checkServerTrusted Authentication  chain is invalid.");
            }
            // chain[0] is the peer's own certificate; checkValidity throws when the current time
            // is outside its validity period, and that failure is rethrown as a
            // CertificateException.
            try {
                chain[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
            // Verify the chain against the system's trusted CAs
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default CA store.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                        // Only the first X509TrustManager is asked; reaching the return means it
                        // accepted the chain, because a rejection throws.
                        return;
                    }
                }
            } catch (CertificateException e) {
                // A rejection from the platform manager passes through unchanged, keeping its own
                // message.
                throw e;
            } catch (GeneralSecurityException e) {
                throw new CertificateException("Certificate not valid or trusted.", e);
            }
            // Reached only when the factory offers no X509TrustManager, and in that case the chain
            // is refused.
            throw new CertificateException("Certificate not valid or trusted.");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * Holds an optional hostname from its constructor, yet every branch of verify hands the check
     * to the platform's default HostnameVerifier.
     */
    public class myHostnameVerifier implements HostnameVerifier {
        //save host
        private String _hostname;

        public myHostnameVerifier() {
        }

        public myHostnameVerifier(String hostname) {
            _hostname = hostname;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (_hostname == null || _hostname.length() <= 0) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }

            if (_hostname.equals(hostname)) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            } else {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }
    }

    /**
     * The verifier gets no stored hostname.
     */
    public ZpandHttp() {
        hostnameVerifier = new myHostnameVerifier();
    }

    /**
     * The hostname is kept in the verifier that later HTTPS opens install.
     */
    public ZpandHttp(String hostname) {
        hostnameVerifier = new myHostnameVerifier(hostname);
    }

    /**
     * Tears down whichever connection exists on the calling thread; unlike close, it leaves the
     * fields set.
     */
    public void disconnect() {
        if (_httpConn != null) {
            _httpConn.disconnect();
        }
        if (_httpsConn != null) {
            _httpsConn.disconnect();
        }
    }

    /**
     * Disconnects on background threads so the caller does not block. Each field is cleared only
     * if it still holds the same connection, so one created by a later open survives.
     */
    public void close() {
        final HttpURLConnection httpConn = _httpConn;
        if (httpConn != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                       httpConn.disconnect();
                       if (_httpConn == httpConn) {
                           _httpConn = null;
                       }
                    } catch (Exception e) {
                        e.printStackTrace();
                     }
                }
            }).start();
        }
        final HttpsURLConnection httpsConn = _httpsConn;
        if (httpsConn != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        httpsConn.disconnect();
                        if (_httpsConn == httpsConn) {
                            _httpsConn = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Starts one thread per existing connection and returns at once; the result arrives later
     * through notifyStatus. Any exception is printed and code keeps its last value: -1 if no
     * status was read, or the real status when getInputStream throws for an error response.
     */
    public void connect() {
        final HttpURLConnection httpConn = _httpConn;
        if (httpConn != null) {
            new Thread(new Runnable() {
                public void run() {
                    int code = -1;
                    try {
                        // sendData must come first: it sets fixed-length mode, which is only
                        // allowed before the connection is made, and the body must be written
                        // before the response is read.
                        if (_method.equals("POST")) {
                            sendData();
                        }
                        httpConn.connect();
                        code = httpConn.getResponseCode();
                        try (BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream())) {
                            int len = 0;
                            StringBuffer buffer = new StringBuffer();
                            byte[] buf = new byte[1024];
                            while ((len = in.read(buf)) != -1) {
                                // Chunks of up to 1024 bytes are decoded as UTF-8 and appended in
                                // order.
                                buffer.append(new String(buf, 0, len, "utf-8"));
                            }
                            _resStr = buffer.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after success and after any caught exception alike, so each started
                    // thread ends in one report.
                    notifyStatus(_connId, code);
                 }
            }).start();
        }

        // Same flow as the plain branch above, for the HTTPS connection.
        final HttpsURLConnection httpsConn = _httpsConn;
        if (httpsConn != null) {
            new Thread(new Runnable() {
                public void run() {
                    int code = -1;
                    try {
                        if (_method.equals("POST")) {
                            sendData();
                        }
                        httpsConn.connect();
                        code = httpsConn.getResponseCode();
                        try (BufferedInputStream in = new BufferedInputStream(httpsConn.getInputStream())) {
                            int len = 0;
                            StringBuffer buffer = new StringBuffer();
                            byte[] buf = new byte[1024];
                            while ((len = in.read(buf)) != -1) {
                                buffer.append(new String(buf, 0, len, "utf-8"));
                            }
                            _resStr = buffer.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyStatus(_connId, code);
                }
            }).start();
        }
    }

    public String getBody() {
        return _resStr;
    }

    /**
     * Queues one body part after a prior POST open. separator is written verbatim before the
     * content. When isPath is true, val is a file path and that file's bytes are streamed in place
     * of val. The flag is stored as the text "true" or "false" and parsed back in sendData.
     */
    public void setBody(String separator, String val, boolean isPath) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Header", separator);
        map.put("Content", val);
        map.put("IsFile", isPath + "");
        _list.add(map);
    }

    /**
     * Only the boundary key changes state; filename and any other key leave the object unchanged.
     */
    public void setConfig(String key, String val) {
        if (key.equals("boundary")) {
            _boundary = val;
        } else if (key.equals("filename")) {
        }
    }

    /**
     * Sets the header on whichever connection is open. A Content-Length value is also parsed into
     * the streaming length, so a non-numeric value throws NumberFormatException.
     */
    public void setProperty(String key, String val) {
        if (_httpConn != null) {
            _httpConn.setRequestProperty(key, val);
        }
        if (_httpsConn != null) {
            _httpsConn.setRequestProperty(key, val);
        }
        if (key.equals("Content-Length")) {
            _contentLength = Integer.valueOf(val);
        }
    }

    /**
     * Returns false, after printing the exception, if the URL is malformed or the connection
     * cannot be opened. For example, open(7, url, true, true) prepares an HTTPS POST whose result
     * is later reported with id 7.
     */
    public boolean open(int id, String url, boolean isHttps, boolean isPost) {
        try {
            _connId = id;
            URL d = new URL(url);
            if (!isHttps) {
                _httpConn = (HttpURLConnection) d.openConnection();
                _method = isPost ? "POST" : "GET";
                _httpConn.setRequestMethod(_method);
                // identity asks the server not to compress, so connect reads the body bytes as
                // sent.
                _httpConn.setRequestProperty("Accept-Encoding", "identity");
                if (isPost) {
                    _list = new ArrayList<Map<String, String>>();
                    // setDoOutput permits the request body that sendData writes.
                    _httpConn.setDoOutput(true);
                    _httpConn.setDoInput(true);
                    _httpConn.setUseCaches(false);
                }
            } else {
                SSLContext sslContent = null;
                try {
                    sslContent = SSLContext.getInstance("TLS");
                    // Null key managers mean no client certificate is offered, and a null
                    // SecureRandom selects the default source.
                    sslContent.init(null, new X509TrustManager[] { trustManager }, null);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                _httpsConn = (HttpsURLConnection) d.openConnection();
                _method = isPost ? "POST" : "GET";
                _httpsConn.setRequestMethod(_method);
                _httpsConn.setRequestProperty("Accept-Encoding", "identity");
                if (isPost) {
                    _list = new ArrayList<Map<String, String>>();
                    _httpsConn.setDoOutput(true);
                    _httpsConn.setDoInput(true);
                    _httpsConn.setUseCaches(false);
                }
                // The socket factory and verifier are set on this connection only, leaving other
                // HTTPS connections in the process as they are.
                _httpsConn.setSSLSocketFactory(sslContent.getSocketFactory());
                _httpsConn.setHostnameVerifier(hostnameVerifier);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes, for each part in order, the boundary line if a boundary is set, then the header
     * text, then the content or file bytes, and finally the closing delimiter. With boundary B and
     * one text part with header H and content C, the stream is CRLF--B CRLF H C CRLF--B--.
     * Fixed-length mode requires this total to equal _contentLength exactly.
     */
    private void sendData() throws Exception {
        OutputStream out = null;
        if (_httpConn != null) {
            _httpConn.setFixedLengthStreamingMode(_contentLength);
            out = new BufferedOutputStream(_httpConn.getOutputStream());
        } else if (_httpsConn != null) {
            _httpsConn.setFixedLengthStreamingMode(_contentLength);
            out = new BufferedOutputStream(_httpsConn.getOutputStream());
        }
        if (out != null) {
            try {
                for (int i = 0; i < _list.size(); i++) {
                    Map<String, String> map = _list.get(i);
                    StringBuilder sb = new StringBuilder();
                    if (_boundary != null && _boundary.length() > 0) {
                        sb.append("\r\n--").append(_boundary).append("\r\n");
                    }
                    sb.append(map.get("Header"));
                    // getBytes with no charset uses the platform default, which is UTF-8 on
                    // Android.
                    byte[] buffer = sb.toString().getBytes();
                    out.write(buffer);
                    if (Boolean.valueOf(map.get("IsFile"))) {
                        File path = new File(map.get("Content"));
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
                        try {
                            byte[] tmp = new byte[1024];
                            int len = 0;
                            while ((len = in.read(tmp)) != -1) {
                                out.write(tmp, 0, len);
                            }
                        } finally {
                            in.close();
                        }
                    } else {
                        buffer = map.get("Content").getBytes();
                        out.write(buffer);
                    }
                }
                if (_boundary != null && _boundary.length() > 0) {
                    String end = "\r\n--" + _boundary + "--";
                    out.write(end.getBytes());
                }
            } finally {
                // Closing completes the request body, and the finally block runs it even when a
                // file read throws.
                out.close();
            }
        }
    }

    /**
     * Implemented in native code; it receives the id from open and the HTTP status, or -1 when no
     * status was read.
     */
    private static native void notifyStatus(int id, int code);
}
