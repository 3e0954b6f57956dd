/*
 * Runs HTTP GET and POST requests on a new background thread per call and reports the result to a
 * listener. Each of the four public methods sets a ParamType and calls execute. execute checks the
 * URL on the caller's thread, then on the worker builds the parameter string and appends it to the
 * URL for GET. getConnection sets timeouts and headers and writes the POST body. The response is
 * read as UTF-8 text and returned as a JSONObject when it parses, otherwise as a String.
 * Exceptions are mapped to a NetworkError, with getErrorString supplying the first line of the
 * server's error body.
 */
package com.zalvovan.pushnotification.network;

import com.zalvovan.pushnotification.util.DLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkExecutor {

    // network 통신을 담당하는 부분
    private void execute(final String url, final Map<String, String> header, final Map<String, Object> params,
                         final String strData, final byte[] byteArrayData, final ParamType paramType,
                         final Method method, final NetworkListener listener) {
        if (url.isEmpty() || (!url.contains("http://") && !url.contains("https://"))) {
            DLog.d("Request URL : " + url);
            listener.onError("", NetworkError.URL_IS_WRONG);
            return;
        }

        // Each request gets its own thread and connection, and both listener callbacks run on this
        // worker thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestURL = url;
                NetworkError error = NetworkError.NO_ERROR;
                // These defaults are what the listener sees when nothing is read; responseCode
                // stays -1 if the server never answers.
                ResponseType responseType = ResponseType.JSON_OBJECT;
                Object responseObj = "";
                String errorMessage = "";
                int responseCode = -1;
                HttpURLConnection conn = null;

                BufferedReader reader = null;
                InputStreamReader inputReader = null;
                try {
                    String paramData = "";

                    // When params is non-null it decides the text, and STRING type then uses
                    // strData. When params is null, strData is used whatever the type.
                    // executeByteArray passes both as null, so paramData stays "" and only the
                    // byte array can be sent.
                    if (params != null) {
                        switch (paramType) {
                            case KEY_VALUE:
                                paramData = getUrlParamKeyValue(params);
                                break;
                            case JSON:
                                paramData = getUrlParamJsonObject(params);
                                break;
                            case STRING:
                                paramData = strData;
                        }
                    } else if (strData != null) {
                        paramData = strData;
                    }

                    StringBuilder logMessageBuilder = new StringBuilder();
                    logMessageBuilder
                            .append("NETWORK EXECUTE ----------")
                            .append("\nrequestURL : ").append(requestURL)
                            .append("\nparams : ").append(paramData);

                    // Only the length of binary data is logged, not its contents.
                    if (byteArrayData != null) {
                        logMessageBuilder.append("\nbyteArrayParamLength : ").append(byteArrayData.length);
                    }

                    if (header != null) {
                        logMessageBuilder.append("\nheaders : ").append(header);
                    }

                    logMessageBuilder.append("\nmethod : ").append(method.name())
                            .append("\n----------");
                    DLog.d(logMessageBuilder.toString());

                    // GET sends parameters only in the query string, appended as built; only
                    // key-value parameters are URL-encoded.
                    if (method == Method.GET && !paramData.isEmpty()) {
                        requestURL += "?" + paramData;
                    }

                    conn = getConnection(requestURL, header, paramData, byteArrayData, method);

                    if (conn == null) {
                        error = NetworkError.UNSUPPORTED_EXCEPTION;
                        errorMessage = "Connection is NUll";
                    } else {
                        // For a status of 400 or above, HttpURLConnection.getInputStream throws an
                        // IOException. For example, a 404 lands in the generic catch as
                        // UNSUPPORTED_EXCEPTION, with the error body's first line as the message.
                        responseCode = conn.getResponseCode();
                        inputReader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                        reader = new BufferedReader(inputReader);

                        String str;
                        StringBuilder buffer = new StringBuilder();
                        // Lines are joined with "\n", so a trailing newline is dropped and "\r\n"
                        // line endings become "\n".
                        while ((str = reader.readLine()) != null) {
                            if (buffer.length() > 0) {
                                buffer.append("\n");
                            }
                            buffer.append(str);
                        }
                        str = buffer.toString();

                        // Only a JSON object counts as JSON; a body such as [1,2] fails this parse
                        // and is returned as a STRING.
                        try {
                            responseObj = new JSONObject(str);
                        } catch (JSONException e) {
                            responseType = ResponseType.STRING;
                            responseObj = str;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException and ConnectException are subclasses of IOException,
                    // so they must be caught before the generic Exception to keep their own error
                    // kinds. A timeout here can come from either the 10-second connect limit or
                    // the 10-second read limit.
                    errorMessage = getErrorString(conn, e);
                    error = NetworkError.SOCKET_TIMEOUT;
                } catch (ConnectException e) {
                    errorMessage = getErrorString(conn, e);
                    error = NetworkError.NETWORK_CONNECTION_EXCEPTION;
                } catch (Exception e) {
                    errorMessage = getErrorString(conn, e);
                    error = NetworkError.UNSUPPORTED_EXCEPTION;
                } finally {
                    // Close failures are only printed and do not change the error or result
                    // already decided.
                    try {
                        if (reader != null) {
                            reader.close();
                        }

                        if (inputReader != null) {
                            inputReader.close();
                        }

                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                DLog.d("responseCode : " + responseCode + " | response : " + responseObj);
                // Success means no exception and a non-null connection; the response code itself
                // is not checked, so any status whose input stream opens is reported as success.
                if (error == NetworkError.NO_ERROR) {
                    listener.onSuccess(responseObj, responseType);
                } else {
                    DLog.e(error.name() + " | " + error.errorMessage());
                    listener.onError(errorMessage, error);
                }
            }
        }).start();
    }

    // post, get 방식으로 server connection을 시행하고 결과를 return
    private HttpURLConnection getConnection(String urlStr, Map<String, String> header, String param, byte[] byteArrayParam, Method method) throws IOException {
        HttpURLConnection conn = null;
        try {
            // For a URL whose scheme is not HTTP, the cast below throws ClassCastException, which
            // the catch here handles.
            URL url = new URL(urlStr);

            conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                // Output is enabled only for POST, since GET sends its parameters in the URL.
                if (method == Method.POST) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                }
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setAllowUserInteraction(true);
            } else {
                return null;
            }

            // Headers must be set before getOutputStream or getResponseCode connects, because
            // request properties cannot be changed after the connection is made.
            if (header != null) {
                for (String key : header.keySet()) {
                    conn.setRequestProperty(key, header.get(key));
                }
            }

            if (method == Method.POST) {
                OutputStream outputStream = conn.getOutputStream();
                // Text takes priority: the byte array is written only when param is empty, and a
                // POST with neither sends an empty body.
                if (!param.isEmpty()) {
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    writer.write(param);
                    writer.close();
                } else if (byteArrayParam != null) {
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(byteArrayParam);
                    dataOutputStream.close();
                }
                outputStream.flush();
                outputStream.close();
            }

            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            // The caller never receives this connection, so it is closed here, and the error goes
            // on to be reported by its kind.
            if (conn != null) {
                conn.disconnect();
            }
            // When getConnection throws, execute's conn is never assigned, so getErrorString
            // receives null and the message is "".
            throw e;
        }
    }

    /**
     * Returns only the first line of the error body. When there is no error stream, the reader
     * constructor throws, the exception is printed, and "" is returned.
     */
    private String getErrorString(HttpURLConnection conn, Exception e) {
        String errorStream = "";

        if (conn != null) {
            String url = "";

            int responseCode = -1;
            try {
                url = conn.getURL().toString();
                responseCode = conn.getResponseCode();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
                try {
                    errorStream = reader.readLine();
                } finally {
                    reader.close();
                }
            } catch (Exception readException) {
                readException.printStackTrace();
            }
            DLog.e(url + " | responseCode : " + responseCode + " | " + errorStream);
        }
        e.printStackTrace();

        return errorStream;
    }

    /**
     * Values go in as they are. With org.json, a null value removes the key instead of adding it,
     * and a key whose put throws, such as a NaN double, is skipped.
     */
    private String getUrlParamJsonObject(Map<String, Object> param) {
        if (param != null) {
            JSONObject postDataParams = new JSONObject();

            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    postDataParams.put(key, param.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return postDataParams.toString();
        } else {
            return "";
        }
    }


    /**
     * Builds k1=v1&k2=v2 in map iteration order, each key and value URL-encoded as UTF-8; a null
     * value becomes "null".
     */
    private String getUrlParamKeyValue(Map<String, Object> param) throws UnsupportedEncodingException {
        StringBuilder postDataParams = new StringBuilder();

        if (param != null) {
            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                if (postDataParams.length() > 0) {
                    postDataParams.append('&');
                }
                String key = iterator.next();
                // URLEncoder uses form encoding, so {"q":"a b"} becomes q=a+b.
                postDataParams.append(URLEncoder.encode(key, "UTF-8"));
                postDataParams.append('=')
                        .append(URLEncoder.encode(String.valueOf(param.get(key)), "UTF-8"));
            }
        }
        return postDataParams.toString();
    }

    /**
     * The byte array is written only for POST; with GET it is ignored apart from its length in the
     * log.
     */
    public void executeByteArray(String url, Map<String, String> header, byte[] byteArrayData, Method method, NetworkListener listener) {
        execute(url, header, null, null, byteArrayData, ParamType.STRING, method, listener);
    }

    public void executeJson(String url, Map<String, String> header, Map<String, Object> params, Method method, NetworkListener listener) {
        execute(url, header, params, null, null, ParamType.JSON, method, listener);
    }

    public void executeKeyValue(String url, Map<String, String> header, Map<String, Object> params, Method method, NetworkListener listener) {
        execute(url, header, params, null, null, ParamType.KEY_VALUE, method, listener);
    }

    public void executeString(String url, Map<String, String> header, String params, Method method, NetworkListener listener) {
        execute(url, header, null, params, null, ParamType.STRING, method, listener);
    }

    /**
     * name() is passed straight to setRequestMethod, so each constant must be a valid HTTP method
     * name.
     */
    enum Method {
        GET, POST
    }

    enum ParamType {
        KEY_VALUE, JSON, STRING
    }

    /**
     * Tells the listener whether responseObj is a JSONObject or a String.
     */
    enum ResponseType {
        JSON_OBJECT, STRING
    }

    /**
     * Every execute call invokes exactly one of these methods once, either synchronously for a
     * rejected URL or later on the worker thread.
     */
    interface NetworkListener {
        void onSuccess(Object responseObj, ResponseType responseType);

        void onError(String error, NetworkError errorType);
    }
}
