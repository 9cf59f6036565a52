// Stand-in backend (see BackendServer): one request's path, params and uploaded files.
// Params come from the query string and from a form (application/x-www-form-urlencoded) or multipart/form-data
// body: xUtils posts addBodyParameter as a form, or as multipart when a file is added or setMultipart(true); with
// setRequestBody or a GET it moves the body params into the query string.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {

    /** An uploaded file part. */
    public static final class Upload {
        public final String filename;
        public final String type;
        public final byte[] bytes;

        Upload(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public final String method;
    /** The path alone (the proxy gets absolute URIs; the placeholder host does not matter). */
    public final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The param, or "" when it was not sent. */
    public String str(String name) {
        return params.getOrDefault(name, "");
    }

    /** The param as a number; answers 400 when it is missing or not a number. */
    public long num(String name) {
        try {
            return Long.parseLong(str(name).trim());
        } catch (NumberFormatException e) {
            throw Reply.error(400, "参数错误：" + name);
        }
    }

    /** The param as a number, or def when it is missing or empty. */
    public long num(String name, long def) {
        return str(name).trim().isEmpty() ? def : num(name);
    }

    /** "true" (any case) or "1". */
    public boolean bool(String name) {
        return str(name).equalsIgnoreCase("true") || str(name).equals("1");
    }

    /** The uploaded file under this part name, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    /** The calling user, named by the param cus_id; answers 400 when there is no such account. */
    public Account user() {
        return user("cus_id");
    }

    /** The user named by this param (e.g. "user_id"); answers 400 when there is no such account. */
    public Account user(String param) {
        Account a = str(param).matches("\\d{1,18}") ? Store.account(Long.parseLong(str(param))) : null;
        if (a == null) {
            throw Reply.error(400, "用户不存在");
        }
        return a;
    }

    /** Answers 400 unless the param sign is the MD5 (hex) of the signed text. */
    public void signed(String text) throws java.security.NoSuchAlgorithmException {
        StringBuilder sign = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b));
        }
        if (!sign.toString().equalsIgnoreCase(str("sign"))) {
            throw Reply.error(400, "签名错误");
        }
    }

    @Override
    public String toString() {
        return params + (files.isEmpty() ? "" : " files" + files.keySet());
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).split(";")[0];
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // the delimiter line's CRLF (or "--" after the last one)
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                    files.put(name.group(1), new Upload(filename.group(1), type.find() ? type.group(1) : "", content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
