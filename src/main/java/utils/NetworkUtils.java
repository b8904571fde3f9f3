package utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helper behind ResultPoster. Call it off the main thread.
 */
public class NetworkUtils {

    /**
     * POSTs payload as the body when it is not empty, else GETs. header, when not empty, is one
     * "Name: value" request header. Returns the response body, or "" when the request fails.
     */
    public static String fetch(String url, String payload, String header) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (!TextUtils.isEmpty(header)) {
                String[] nameAndValue = header.split(":", 2);
                con.setRequestProperty(nameAndValue[0].trim(), nameAndValue.length > 1 ? nameAndValue[1].trim() : "");
            }
            if (!TextUtils.isEmpty(payload)) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(payload.getBytes("UTF-8"));
                }
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            return "";
        }
    }
}
