package com.selviria.marsgps.utility;

import com.android.volley.Request;
import com.selviria.marsgps.AppTest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VolleyMultipartRequestTest extends AppTest {

    @Test
    public void bodyHoldsTheFieldsAndTheFile() throws Exception {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, "http://localhost/api/driversupdate.php",
                null, null) {
            @Override
            protected Map<String, String> getParams() {
                return Collections.singletonMap("DriverFullName", "Ali");
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return Collections.singletonMap("Imagefile", new DataPart("1.png", new byte[]{1, 2, 3}));
            }
        };
        String boundary = request.getBodyContentType().split("boundary=")[1];
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"DriverFullName\"\r\n\r\nAli\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"Imagefile\"; filename=\"1.png\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n\u0001\u0002\u0003\r\n--" + boundary + "--\r\n", body);
        assertTrue(request.getBodyContentType().startsWith("multipart/form-data"));
    }
}
