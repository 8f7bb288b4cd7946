/*
 * Builds a multipart/form-data body from the text fields of getParams() and the file parts a
 * subclass returns from getByteData(). It passes the raw NetworkResponse to the listener without
 * parsing it. Text parts come first, each file part follows as application/octet-stream, and the
 * closing boundary ends the body.
 */
package com.selviria.marsgps.utility;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends getParams() and getByteData() as multipart/form-data and delivers the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Set once per request from the clock; the same value must appear in the Content-Type header
     * and before every part.
     */
    private final String boundary = "marsgps" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A field id with value 42 becomes "--" plus the boundary, a
                    // Content-Disposition line with name="id", an empty line, then 42 and CRLF.
                    writePart(body, "name=\"" + entry.getKey() + "\"", null, entry.getValue().getBytes(UTF_8));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writePart(body, "name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().fileName + "\"",
                            "application/octet-stream", entry.getValue().content);
                }
            }
            // The final boundary carries two trailing dashes, which marks the end of the body.
            body.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so write errors are passed on inside one.
            throw new AuthFailureError(e.getMessage());
        }
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String disposition, String type, byte[] content) throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n";
        if (type != null) {
            head += "Content-Type: " + type + "\r\n";
        }
        body.write((head + "\r\n").getBytes(UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(UTF_8));
    }

    /**
     * Override to send files; returning null, as here, sends text fields only.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Returns the response as is, with a cache entry built from its headers; decoding is left
        // to the listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
