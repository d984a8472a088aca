// Stub server: one small HTTP server on plain JDK classes (com.sun.net.httpserver), standing in on
// 127.0.0.1 for the remote services the app calls: sync (remindquery, remindsync), version check
// (softupdate/check and the download), feedback, and the Renren API (friends, users, avatars).
// It keeps what it is sent and answers from it (in memory, while it runs). Run (JDK 11+):
//   java stubs/server/stubserver/StubServer.java PORT [--version V --apk FILE [--desc TEXT]]
//        [--renren FRIENDS.json] [--sync-key KEY]
// PORT 0 takes a free port; the base URL is printed. Point the app at it with -Dreminder.server=URL.
// FRIENDS.json: {"<renren uid>": [{"id": 1001, "name": "...", "basicInformation": {"birthday":
// "1990-05-12", "sex": "MALE"}, "avatar": "image file, relative to the JSON file"}, ...], ...}
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request runs through handle on a cached thread pool: it strips the leading slash, decodes
 * the query and dispatches on the path, reading JSON bodies with body and parse and writing
 * answers, built as maps and lists, through json, reply and send. Sync state lives in mAccounts
 * and mLastVersion and is touched only inside the synchronized sync. Feedback posts go into a
 * synchronized list. The Renren data is read once from the --renren file at construction and only
 * read afterwards. start returns a server that is already serving, and stop ends it and its
 * threads. A RuntimeException while handling a request, such as malformed JSON, a missing field or
 * a wrong type, is answered with 400.
 */
@SuppressWarnings("unchecked")
public class StubServer {
    private final HttpServer mServer;
    /**
     * Each concurrent exchange gets its own thread, so handle and its helpers can run at the same
     * time.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    /**
     * Flag to the word after it; a repeated flag keeps its last value.
     */
    private final Map<String, String> mOptions = new HashMap<>();
    /**
     * Renren uid (as text) to that user's list of friend maps; it is empty when --renren is not
     * given.
     */
    private final Map<String, Object> mRenren;
    // 帐号 uid -> (irecid -> 最后上传的提醒项)
    private final Map<Long, Map<String, Map<String, Object>>> mAccounts = new HashMap<>();
    /**
     * Synchronized because posts arrive on several pool threads; feedback() hands out a copy.
     */
    private final List<Map<String, Object>> mFeedback = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read and written only inside the synchronized sync, so versions strictly increase even
     * within one millisecond.
     */
    private long mLastVersion;
    /**
     * Set only by main, so a server started from code through start logs nothing; volatile because
     * handler threads read it.
     */
    private volatile boolean mLog;

    /**
     * With no arguments, prints the usage and exits with status 2; otherwise the first argument is
     * the port and the rest go to start as flag/value pairs.
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: StubServer PORT [--version V --apk FILE [--desc TEXT]] [--renren FILE] [--sync-key KEY]");
            System.exit(2);
        }
        StubServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        server.mLog = true;
        System.out.println("stub server: " + server.url());
    }

    /** Serves on 127.0.0.1:port (0 = a free port); options as on the command line. */
    public static StubServer start(int port, String... options) throws IOException {
        // The constructor already binds and starts the server, so the returned object is serving.
        return new StubServer(port, options);
    }

    /**
     * A missing, unreadable or malformed --renren file throws here, before any socket is opened;
     * the server then binds only the loopback address with the default backlog (0).
     */
    private StubServer(int port, String... options) throws IOException {
        // Pairs are taken by position: --version 2.0 --apk a.apk gives two entries, and a trailing
        // word without a partner is dropped.
        for (int i = 0; i + 1 < options.length; i += 2) {
            mOptions.put(options[i], options[i + 1]);
        }
        String renren = mOptions.get("--renren");
        mRenren = renren == null ? new HashMap<>()
                : (Map<String, Object>) parse(new String(Files.readAllBytes(new File(renren).toPath()), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(mPool);
        // The root context matches every request path, so all routing happens in handle.
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        // Reads the bound port, so after start(0) this reports the port the system chose.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        // Delay 0 closes at once without waiting for open exchanges; shutdownNow then interrupts
        // the pool's threads.
        mServer.stop(0);
        mPool.shutdownNow();
    }

    /** The feedback posts received so far (uid, app_id, app_name, content), oldest first. */
    public List<Map<String, Object>> feedback() {
        return new ArrayList<>(mFeedback);
    }

    /**
     * For example, /renren/users?userIds=1,2 gives path renren/users and query {userIds: "1,2"}.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        // Values are URL-decoded but keys are not; a pair without '=' maps to an empty string, and
        // a repeated key keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        // Download and avatar URLs are built from the Host header, so they point at the address
        // the client used.
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (mLog) {
            System.out.println(ex.getRequestMethod() + " /" + path + (raw == null ? "" : "?" + raw));
        }
        try {
            if (path.equals("remindquery") || path.equals("remindsync")) {
                // The sync endpoints only require sid to be non-empty; its value is not checked
                // further.
                if (query.getOrDefault("sid", "").isEmpty()) {
                    reply(ex, 401, error("no session"));
                } else {
                    // Both endpoints share one handler, and only remindsync stores the uplist.
                    sync(ex, (Map<String, Object>) parse(body(ex)), path.equals("remindsync"));
                }
            } else if (path.equals("softupdate/check")) {
                check(ex, (Map<String, Object>) parse(body(ex)), base);
            } else if (path.startsWith("softupdate/download/") && mOptions.containsKey("--apk")
                    && path.endsWith("/" + new File(mOptions.get("--apk")).getName())) {
                // Any path under softupdate/download/ that ends in /<apk file name> gets the --apk
                // file; without --apk such paths fall through to 404.
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(mOptions.get("--apk")).toPath()));
            } else if (path.equals("feedback") && ex.getRequestMethod().equals("POST")) {
                Map<String, Object> post = (Map<String, Object>) parse(body(ex));
                // Content that trims to nothing is refused; otherwise the whole post is stored as
                // sent, every field included.
                if (String.valueOf(post.get("content")).trim().isEmpty()) {
                    reply(ex, 400, error("empty content"));
                } else {
                    mFeedback.add(post);
                    reply(ex, 200, json(Collections.singletonMap("result", "ok")));
                }
            } else if (path.equals("feedback")) {
                // Any other method on feedback, such as GET, lists the stored posts.
                reply(ex, 200, json(feedback()));
            } else if (path.equals("renren/friends")) {
                List<Object> all = friends(query.get("userId"));
                // pageNumber counts from 1: pageSize 20 and pageNumber 2 give entries 20..39, and
                // a page past the end is empty because both bounds are capped at the list size; a
                // missing pageSize or pageNumber throws NumberFormatException, answered with 400.
                int size = Integer.parseInt(query.get("pageSize")), from = (Integer.parseInt(query.get("pageNumber")) - 1) * size;
                List<Object> page = new ArrayList<>();
                // A friend entry carries only id and name; birthday, sex and avatar come from
                // renren/users.
                for (Object f : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("id", ((Map<?, ?>) f).get("id"));
                    entry.put("name", ((Map<?, ?>) f).get("name"));
                    page.add(entry);
                }
                reply(ex, 200, json(Collections.singletonMap("response", page)));
            } else if (path.equals("renren/users")) {
                List<Object> users = new ArrayList<>();
                // Ids not found in any friend list are skipped, so the answer can be shorter than
                // the request.
                for (String id : query.getOrDefault("userIds", "").split(",")) {
                    Map<String, Object> user = user(id);
                    if (user != null) {
                        // Copied so that removing the avatar file name leaves the loaded Renren
                        // data unchanged.
                        user = new LinkedHashMap<>(user);
                        Object avatar = user.remove("avatar");
                        if (avatar != null) {
                            // The file name is replaced by a one-element list holding a HEAD-size
                            // entry; for example, uid 1001 with avatar pics/a.jpg gives
                            // <base>renren/avatar/1001.jpg.
                            user.put("avatar", Collections.singletonList(avatarEntry(base + "renren/avatar/" + id + extension(avatar))));
                        }
                        users.add(user);
                    }
                }
                reply(ex, 200, json(Collections.singletonMap("response", users)));
            } else if (path.startsWith("renren/avatar/") && avatarFile(path) != null) {
                // The content type is image/ plus the file's extension without its dot, so a.png
                // gives image/png.
                send(ex, 200, "image/" + extension(avatarFile(path).getName()).substring(1), Files.readAllBytes(avatarFile(path).toPath()));
            } else {
                reply(ex, 404, error("not found: " + path));
            }
        } catch (RuntimeException e) {
            // Covers parse errors, missing fields and bad casts alike; an IOException is not
            // caught here and propagates to the HTTP server.
            reply(ex, 400, error(String.valueOf(e)));
        }
    }

    /** remindquery answers the account's items newer than maxver; remindsync first stores uplist under a new version time. */
    private synchronized void sync(HttpExchange ex, Map<String, Object> q, boolean upload) throws IOException {
        // synchronized keeps mAccounts and mLastVersion consistent across pool threads; uid and
        // maxver must be JSON numbers, or the cast throws and the request gets 400.
        long uid = ((Number) q.get("uid")).longValue(), maxver = ((Number) q.get("maxver")).longValue();
        // The expected code is the lowercase hex MD5 of uid|maxver|key, for example md5("7|0|" +
        // key) for uid 7 and maxver 0, where key is --sync-key or the built-in default.
        if (!md5(uid + "|" + maxver + "|" + mOptions.getOrDefault("--sync-key", "SYNC_KEY_PLACEHOLDER")).equals(q.get("chkcode"))) {
            reply(ex, 403, error("bad chkcode"));
            return;
        }
        // An unknown uid starts as an empty account; LinkedHashMap keeps items in the order their
        // irecid was first stored.
        Map<String, Map<String, Object>> items = mAccounts.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        if (upload) {
            // One version covers the whole upload: the current time, or one more than the last
            // version if the clock has not passed it (last 1000 and now 1000 give 1001).
            long version = mLastVersion = Math.max(System.currentTimeMillis(), mLastVersion + 1);
            for (Object o : (List<?>) q.get("uplist")) {
                Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) o);
                item.put("vertime", version);
                // Items are keyed by irecid as text, so a later upload replaces an earlier item
                // whole instead of merging fields.
                items.put(String.valueOf(item.get("irecid")), item);
            }
        }
        // Items whose vertime exceeds maxver go down, so maxver 0 returns every stored item with a
        // positive vertime, and items just uploaded come back too whenever maxver is below their
        // new version.
        List<Object> down = new ArrayList<>();
        for (Map<String, Object> item : items.values()) {
            if (((Number) item.get("vertime")).longValue() > maxver) {
                down.add(item);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        // downcount is always the length of downlist.
        answer.put("downcount", down.size());
        answer.put("downlist", down);
        reply(ex, 200, json(answer));
    }

    /** The check code is the MD5 of the fields' values in the order the app posts them. */
    private void check(HttpExchange ex, Map<String, Object> q, String base) throws IOException {
        // Values are joined without separators in this fixed order, and a missing field adds the
        // text null.
        StringBuilder key = new StringBuilder();
        for (String f : new String[] {"app_id", "plat_name", "rdm", "cur_ver", "os_ver", "mob_type", "device_id", "resolution"}) {
            key.append(q.get(f));
        }
        if (!md5(key.toString()).equals(q.get("checkcode"))) {
            reply(ex, 403, error("bad checkcode"));
            return;
        }
        String newest = mOptions.get("--version"), apk = mOptions.get("--apk");
        // An update is offered only when both --version and --apk are set and --version compares
        // higher than cur_ver.
        boolean newer = newest != null && apk != null && compareVersions(newest, String.valueOf(q.get("cur_ver"))) > 0;
        Map<String, Object> answer = new LinkedHashMap<>();
        // With no --version, new_ver echoes cur_ver; url and desc are empty strings whenever no
        // update is offered.
        answer.put("new_ver", newest == null ? q.get("cur_ver") : newest);
        answer.put("url", newer ? base + "softupdate/download/" + new File(apk).getName() : "");
        answer.put("desc", newer ? mOptions.getOrDefault("--desc", "") : "");
        reply(ex, 200, json(answer));
    }

    /**
     * Compares the runs of digits as numbers, padding the shorter version with zeros: 1.10 against
     * 1.9 compares 10 with 9, so 1.10 is newer, and 2.0 equals 2.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    /**
     * Returns the stored list itself; an unknown or null uid gives a new empty list.
     */
    private List<Object> friends(String renrenUid) {
        Object list = mRenren.get(renrenUid);
        return list == null ? new ArrayList<>() : (List<Object>) list;
    }

    /**
     * Searches every friend list and returns the first match as the stored map, comparing ids as
     * text so a Long 1001 matches "1001".
     */
    private Map<String, Object> user(String id) {
        for (Object list : mRenren.values()) {
            for (Object f : (List<?>) list) {
                if (String.valueOf(((Map<?, ?>) f).get("id")).equals(id)) {
                    return (Map<String, Object>) f;
                }
            }
        }
        return null;
    }

    /**
     * Cuts the last path segment at its first dot to get the user id (1001.jpg gives 1001) and
     * resolves that user's avatar against the folder of the --renren file; the requested extension
     * is not compared with the stored one.
     */
    private File avatarFile(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> user = user(name.replaceAll("\\..*", ""));
        return user == null || user.get("avatar") == null ? null
                : new File(new File(mOptions.get("--renren")).getAbsoluteFile().getParentFile(), (String) user.get("avatar"));
    }

    /**
     * Returns the text from the last dot onward, dot included, so a.b.png gives .png; with no dot
     * the result is empty.
     */
    private static String extension(Object fileName) {
        String s = String.valueOf(fileName);
        return s.lastIndexOf('.') < 0 ? "" : s.substring(s.lastIndexOf('.'));
    }

    private static Map<String, Object> avatarEntry(String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("size", "HEAD");
        m.put("url", url);
        return m;
    }

    /**
     * BigInteger drops leading zero bytes, so %032x pads the digest back to 32 lowercase hex
     * digits.
     */
    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the whole body as UTF-8; an empty body makes parse throw, which handle answers with
     * 400.
     */
    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String error(String message) {
        return json(Collections.singletonMap("error", message));
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is known before writing; a length of 0 makes HttpServer use chunked encoding,
        // so an empty body still works, and closing the stream ends the exchange.
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** JSON text of maps, lists, strings, numbers, booleans and null. */
    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Keys pass through String.valueOf and are quoted, so a Long key 5 is written as
                // "5".
                b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            // b stays empty only when no entry was written, so an empty map gives {}.
            return b.length() == 0 ? "{}" : b.append('}').toString();
        } else if (v instanceof List) {
            for (Object o : (List<?>) v) {
                b.append(b.length() == 0 ? "[" : ",").append(json(o));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        // Everything else, including numbers, booleans and null, is written unquoted by
        // String.valueOf.
        return String.valueOf(v);
    }

    /** Reads JSON text: objects become LinkedHashMaps, arrays ArrayLists, whole numbers Longs. */
    static Object parse(String text) {
        // The position is a one-element array so the recursive helpers share it and advance it;
        // after the value, only whitespace may remain.
        int[] at = {0};
        Object v = value(text, at);
        if (skip(text, at) < text.length()) {
            throw new IllegalArgumentException("trailing text at " + at[0]);
        }
        return v;
    }

    /**
     * Returns the position after any whitespace, which may equal the length.
     */
    private static int skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
        return at[0];
    }

    /**
     * Leaves at[0] just past the value it read; running off the end throws
     * StringIndexOutOfBoundsException, which is a RuntimeException like the other parse errors.
     */
    private static Object value(String s, int[] at) {
        char c = s.charAt(skip(s, at));
        if (c == '{' || c == '[') {
            // Objects and arrays share one loop, and only the collection that matches the opening
            // bracket is filled and returned.
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            // A bracket that closes at once gives an empty map or list without entering the loop.
            if (s.charAt(skip(s, at)) != (c == '{' ? '}' : ']')) {
                // The loop repeats after each comma; ++at[0] > 0 is always true and only steps
                // past the comma.
                do {
                    if (c == '{') {
                        // Keys are read as general values and then cast, so a key that is not a
                        // string throws ClassCastException.
                        String key = (String) value(s, at);
                        if (s.charAt(skip(s, at)) != ':') {
                            throw new IllegalArgumentException("':' expected at " + at[0]);
                        }
                        at[0]++;
                        // A repeated key keeps its last value.
                        map.put(key, value(s, at));
                    } else {
                        list.add(value(s, at));
                    }
                } while (s.charAt(skip(s, at)) == ',' && ++at[0] > 0);
            }
            // After the last element the matching bracket must follow, so {"a":1] is rejected.
            if (s.charAt(skip(s, at)) != (c == '{' ? '}' : ']')) {
                throw new IllegalArgumentException("bad JSON at " + at[0]);
            }
            at[0]++;
            return c == '{' ? map : list;
        } else if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at[0]++; (c = s.charAt(at[0]++)) != '"';) {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    int i = "bfnrt".indexOf(c);
                    if (c == 'u') {
                        // at[0] += 4 is evaluated as the end index, so the four hex digits are
                        // read and skipped in one step.
                        c = (char) Integer.parseInt(s.substring(at[0], at[0] += 4), 16);
                    } else if (i >= 0) {
                        c = "\b\f\n\r\t".charAt(i);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = at[0];
        // Takes the longest run of sign, digit, dot and exponent characters; only the conversion
        // below checks that its form is valid.
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) {
            at[0]++;
        }
        String n = s.substring(start, at[0]);
        if (n.isEmpty()) {
            throw new IllegalArgumentException("bad JSON at " + start);
        }
        // Plain integers become Longs (42, -7) and everything else becomes a Double (1.5, 1e3
        // gives 1000.0); a form such as 1-2 throws NumberFormatException.
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }
}
