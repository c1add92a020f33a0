package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the stand-in server: its host, path, and the fields and files of its
 * multipart/form-data body (the form HttpPost sends).
 */
public class Request {
    public final String host;
    public final String path;
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    Request(HttpExchange ex) throws IOException {
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":.*", "");
        path = ex.getRequestURI().getPath();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.contains("boundary=")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).trim());
        }
    }

    /** The field's text, or "" when it was not sent. */
    public String field(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public String fileName(String name) {
        return fileNames.get(name);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseMultipart(byte[] body, String delimiter) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int from = start + delimiter.length();
            if (text.startsWith("--", from)) break;
            int next = text.indexOf(delimiter, from);
            if (next < 0) break;
            int headerEnd = text.indexOf("\r\n\r\n", from);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = text.substring(from, headerEnd);
                int end = next;
                if (text.startsWith("\r\n", end - 2)) end -= 2;
                // The closing delimiter follows one more CRLF in HttpPost's body.
                if (text.startsWith("--", next + delimiter.length()) && text.startsWith("\r\n", end - 2)) end -= 2;
                byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (name != null && fileName != null) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String attr) {
        int i = headers.indexOf(attr + "=\"");
        while (i > 0 && Character.isLetter(headers.charAt(i - 1))) i = headers.indexOf(attr + "=\"", i + 1);
        if (i < 0) return null;
        int from = i + attr.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
