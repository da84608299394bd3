/*
 * A Volley string request that picks its body by checking whether any param value starts with the
 * file prefix. If none does, it uses Volley's default form encoding; if one does, it builds a
 * multipart body by hand. getBodyContentType and getBody each call hasFile, so getParams is read
 * separately for the header and the body, and it must return the same values for the two to agree.
 */
package g.api.tools.ghttp;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * A form POST whose fields come from getParams. A value "file#" + path is sent as that file, in a
 * multipart body.
 */
public class RequestForm extends StringRequest {

    private static final String FILE_PREFIX = "file#";

    /**
     * Fixed for each request instance, so the boundary in the content-type header matches the one
     * written into the body.
     */
    private final String boundary = "----RequestForm" + System.nanoTime();

    public RequestForm(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    private boolean hasFile() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params != null) {
            for (String value : params.values()) {
                if (value != null && value.startsWith(FILE_PREFIX)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getBodyContentType() {
        // getBodyContentType cannot throw, so a failure from getParams falls back to the default
        // content type.
        try {
            if (hasFile()) {
                return "multipart/form-data; boundary=" + boundary;
            }
        } catch (AuthFailureError ignored) {
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (!hasFile()) {
            return super.getBody();
        }
        // Each part is written as "--" plus the boundary, then a Content-Disposition line naming
        // the field (with a filename and octet-stream type for files), a blank line, the content
        // and a CRLF. A closing "--" boundary "--" line ends the body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : getParams().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"")
                        .getBytes(StandardCharsets.UTF_8));
                if (param.getValue().startsWith(FILE_PREFIX)) {
                    // Example: the value "file#/sdcard/a.jpg" sends the bytes of /sdcard/a.jpg
                    // under the filename "a.jpg".
                    File file = new File(param.getValue().substring(FILE_PREFIX.length()));
                    out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    // The whole file is read into memory before the body is returned.
                    out.write(Files.readAllBytes(file.toPath()));
                } else {
                    out.write(("\r\n\r\n" + param.getValue()).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing or unreadable file comes out as AuthFailureError, the only checked
            // exception getBody may throw.
            throw new AuthFailureError("file", e);
        }
        return out.toByteArray();
    }
}
