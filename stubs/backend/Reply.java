// Stand-in backend (see BackendServer): an answer, {"status":200,"msg":"...","data":...} or a file.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {

    /** Thrown by a route (or a helper such as Request.user()) to answer another status with a msg. */
    public static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    int http = 200;
    int status;
    String msg;
    Object data;
    byte[] bytes;
    String type;

    private Reply() {
    }

    /** status 200, msg "成功"; data is turned into JSON with Gson (null leaves "data" out). */
    public static Reply ok(Object data) {
        return ok("成功", data);
    }

    public static Reply ok(String msg, Object data) {
        Reply r = new Reply();
        r.status = 200;
        r.msg = msg;
        r.data = data;
        return r;
    }

    /** Another status with a msg (also sent as "message", which some screens read). */
    public static Reply fail(int status, String msg) {
        Reply r = new Reply();
        r.status = status;
        r.msg = msg;
        return r;
    }

    /** For `throw Reply.error(400, "...")` from anywhere in a route. */
    public static Failure error(int status, String msg) {
        return new Failure(status, msg);
    }

    /** A stored file with its content type, or HTTP 404 when there is none. */
    public static Reply file(Store.Media media) {
        Reply r = new Reply();
        r.bytes = media == null ? new byte[0] : media.bytes;
        r.type = media == null ? "text/plain" : media.type;
        r.http = media == null ? 404 : 200;
        return r;
    }

    /** A JSON object from key, value pairs: map("user_id", 100001, "token", t). */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /**
     * One page of rows in the shape the list screens read: {"total":n,"last_page":n,"current_page":n,"data":[...]}.
     * The page comes from the params pagenum (from 1) and pagesize (default 10).
     */
    public static Map<String, Object> page(List<?> rows, Request req) {
        int size = Math.max(1, (int) req.num("pagesize", 10));
        int num = Math.max(1, (int) req.num("pagenum", 1));
        int from = Math.min(rows.size(), (num - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return map("total", rows.size(), "last_page", Math.max(1, (rows.size() + size - 1) / size),
                "current_page", num, "data", new ArrayList<>(rows.subList(from, to)));
    }
}
