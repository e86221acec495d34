// StubServer: a stand-in for the DailyEnglish app's API server, the speech recognition service
// (token + recognition), SMS sending (messages are logged, not sent) and the pack/APK hosting,
// for tests and local runs. State is kept in memory, seeded from seed.txt next to this file.
// Run from the project root (JDK 17, no dependencies):
//   java stubs/server/StubServer.java [manifestPath] [logFile]
// Defaults: src/main/AndroidManifest.xml and target/stub-server.log. The manifest's meta-data
// BASE_API_URL gives the port and API path; DB_TOKEN_URL / DB_SPEECH_URL give the speech paths
// (served on the same port); DB_CLIENT_ID / DB_CLIENT_SECRET are the accepted speech credentials.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class StubServer {
    // resp_code values (0 = success)
    static final int OK = 0, BAD_AUTH = 1001, BAD_LOGIN = 1002, EMAIL_TAKEN = 1003, BAD_SMS = 1004,
            PHONE_UNBOUND = 1005, BAD_CLASS = 1006, CLASS_JOINED = 1007, EMPTY_FEEDBACK = 1008,
            BAD_ZIP = 1009, BAD_JOB = 1010, BAD_CLIENT = 1011, BAD_REQUEST = 1012;
    static final int PAGE = 3;
    static final SecureRandom RND = new SecureRandom();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class User { String kind, login, pwd, name, dds, gender, birthday, phone, pushToken;
        final Set<String> classes = new LinkedHashSet<>(); final Map<String, String> submit = new HashMap<>(); }
    static class Clazz { String key, code, name, teacher; int realname, school; }
    static class Work { String id, classKey, title, submit, resubmit, flowers, comments; int offset;
        final List<String[]> sentences = new ArrayList<>(); } // {sentence_id, read_time, listen_time}

    // ---- state ----
    final List<User> users = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, Clazz> classes = new LinkedHashMap<>();
    final TreeMap<Integer, Work> works = new TreeMap<>();
    final Map<String, String> sentencePack = new HashMap<>(), packs = new LinkedHashMap<>(); // id -> 36-char name
    final Map<String, String> resetCodes = new HashMap<>();          // phone -> code
    final Map<User, String[]> bindCodes = new HashMap<>();           // user -> {phone, code}
    final List<String> feedback = new ArrayList<>();
    final Map<String, Map<String, String>> uploads = new LinkedHashMap<>(); // login/job -> fields
    final Set<String> speechTokens = new HashSet<>();
    String version = "1", versionDesc = "";
    // ---- config ----
    final Path dir; final String host, apiPath, tokenPath, speechPath, clientId, clientSecret; final int port;
    final PrintWriter log;

    public static void main(String[] args) throws Exception {
        String manifest = args.length > 0 ? args[0] : "src/main/AndroidManifest.xml";
        String logFile = args.length > 1 ? args[1] : "target/stub-server.log";
        new StubServer(Files.readString(Path.of(manifest)), Path.of(logFile)).start();
    }

    StubServer(String manifest, Path logFile) throws IOException {
        URI base = URI.create(meta(manifest, "BASE_API_URL", "http://127.0.0.1:8089/dds/api/"));
        host = base.getHost(); port = base.getPort() < 0 ? 80 : base.getPort();
        apiPath = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
        tokenPath = URI.create(meta(manifest, "DB_TOKEN_URL", "http://127.0.0.1:8089/oauth/2.0/token")).getPath();
        speechPath = URI.create(meta(manifest, "DB_SPEECH_URL", "http://127.0.0.1:8089/server_api")).getPath();
        clientId = meta(manifest, "DB_CLIENT_ID", ""); clientSecret = meta(manifest, "DB_CLIENT_SECRET", "");
        dir = serverDir();
        if (logFile.toAbsolutePath().getParent() != null) Files.createDirectories(logFile.toAbsolutePath().getParent());
        log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile.toFile(), true), StandardCharsets.UTF_8));
        loadSeed(dir.resolve("seed.txt"));
    }

    static String meta(String manifest, String name, String def) {
        Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : def;
    }

    /** The folder holding this source file (found from the launcher's arguments), else stubs/server. */
    static Path serverDir() {
        String prop = System.getProperty("stub.dir");
        if (prop != null) return Path.of(prop);
        return ProcessHandle.current().info().arguments().flatMap(a -> Arrays.stream(a)
                .filter(s -> s.endsWith("StubServer.java")).findFirst())
                .map(s -> Path.of(s).toAbsolutePath().getParent()).orElse(Path.of("stubs/server"));
    }

    void loadSeed(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user" -> { User u = new User(); u.kind = f[1]; u.login = f[2]; u.pwd = f[3]; u.name = f[4];
                    u.dds = f[5]; u.gender = f[6]; u.birthday = f[7]; u.phone = f[8]; users.add(u); }
                case "class" -> { Clazz c = new Clazz(); c.key = f[1]; c.code = f[2]; c.name = f[3]; c.teacher = f[4];
                    c.realname = Integer.parseInt(f[5]); c.school = Integer.parseInt(f[6]); classes.put(c.key, c); }
                case "member" -> user(f[1]).classes.add(f[2]);
                case "pack" -> { if (f[2].length() != 36) throw new IllegalStateException("pack name must be 36 chars: " + f[2]);
                    packs.put(f[1], f[2]); }
                case "sentence" -> sentencePack.put(f[1], f[2]);
                case "work" -> { Work w = new Work(); w.id = f[1]; w.classKey = f[2]; w.title = f[3];
                    w.offset = Integer.parseInt(f[4]); w.submit = f[5]; w.resubmit = f[6]; w.flowers = f[7]; w.comments = f[8];
                    for (String s : f[9].split(",")) w.sentences.add(s.split(":"));
                    works.put(Integer.parseInt(w.id), w); }
                case "version" -> { version = f[1]; versionDesc = f[2]; }
                default -> throw new IllegalStateException("bad seed line: " + line);
            }
        }
    }

    void start() throws IOException {
        // The server listens only on loopback, whatever host BASE_API_URL names, but that host
        // still goes into the pack and APK links it hands out; a real server is reachable over the
        // network.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle); // default executor: one request at a time, no locking needed
        server.start();
        System.out.println("StubServer on http://127.0.0.1:" + port + "  api " + apiPath + "  token " + tokenPath
                + "  speech " + speechPath + "  files from " + dir);
    }

    // ---- HTTP plumbing ----
    record Reply(int status, String type, byte[] body) {}

    static Reply json(int status, Map<String, Object> m) {
        return new Reply(status, "application/json; charset=utf-8", toJson(m).getBytes(StandardCharsets.UTF_8));
    }
    static Reply ok(Map<String, Object> m) { return json(200, m); }
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Map<String, Object> code(int c) { return obj("resp_code", c); }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body);
        } catch (IllegalArgumentException e) {
            r = json(400, code(BAD_REQUEST));
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, code(500));
        }
        if (r == null) r = json(404, code(404));
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + r.status()
                + (r.type().startsWith("application/json") && r.body().length < 200 ? " " + new String(r.body(), StandardCharsets.UTF_8) : ""));
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body()); }
    }

    Reply route(String method, String path, String query, String body) throws IOException {
        if (path.startsWith("/packs/")) { // a pack whose folder pack/<pack_id>/unit is missing is not served
            Path unit = packs.entrySet().stream().filter(e -> e.getValue().equals(path.substring(7)))
                    .map(e -> dir.resolve("pack/" + e.getKey() + "/unit")).findFirst().orElse(null);
            return unit != null && Files.isDirectory(unit) ? new Reply(200, "application/zip", zipPack(unit)) : null;
        }
        if (path.equals("/files/dailyenglish.apk"))
            return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(dir.resolve("dailyenglish.apk")));
        if (same(path, tokenPath)) return token(query(query));
        if (same(path, speechPath)) return speech(body.isBlank() ? Map.of() : Json.parse(body));
        if (!(path + "/").startsWith(apiPath)) return null;
        String rel = path.substring(Math.min(apiPath.length(), path.length())).replaceAll("/+$", "");
        Map<String, Object> out = api(rel.split("/"), body.isBlank() ? Map.of() : Json.parse(body));
        return out == null ? null : ok(out);
    }

    static boolean same(String path, String p) { return path.replaceAll("/+$", "").equals(p.replaceAll("/+$", "")); }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    byte[] zipPack(Path unit) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(unit)) {
            zip.putNextEntry(new ZipEntry("unit/")); zip.closeEntry();
            for (Path f : files.sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry("unit/" + f.getFileName()));
                zip.write(Files.readAllBytes(f)); zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---- speech stand-in ----
    Reply token(Map<String, String> q) {
        if (!"client_credentials".equals(q.get("grant_type")) || !clientId.equals(q.get("client_id"))
                || !clientSecret.equals(q.get("client_secret")))
            return json(401, obj("error", "invalid_client", "resp_code", BAD_CLIENT));
        String t = random(32);
        speechTokens.add(t);
        // The token is kept in memory for this run only and is never checked for age here, though
        // expires_in tells clients it lapses after 2592000 seconds (30 days), as a token from an
        // OAuth endpoint would.
        return ok(obj("access_token", t, "expires_in", 2592000));
    }

    Reply speech(Map<String, String> in) {
        if (!speechTokens.contains(in.get("token")))
            return ok(obj("err_no", 3302, "err_msg", "authentication failed", "resp_code", BAD_CLIENT));
        byte[] audio;
        try { audio = Base64.getMimeDecoder().decode(in.getOrDefault("speech", "")); }
        catch (IllegalArgumentException e) { audio = new byte[0]; }
        int len = num(in.get("len"), audio.length);
        if (len >= 0 && len < audio.length) audio = Arrays.copyOf(audio, len);
        byte[] head = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
        if (audio.length < head.length || !Arrays.equals(Arrays.copyOf(audio, head.length), head))
            return ok(obj("err_no", 3301, "err_msg", "speech quality error"));
        // Instead of transcribing the audio as a real recognizer does, the stub returns the bytes
        // after the six-byte AMR file header as UTF-8 text. For example, speech decoding to
        // "#!AMR\nhello\n" gives the result ["hello"].
        String text = new String(audio, head.length, audio.length - head.length, StandardCharsets.UTF_8).trim();
        return ok(obj("err_no", 0, "err_msg", "success.", "result", List.of(text)));
    }

    // ---- API ----
    Map<String, Object> api(String[] seg, Map<String, String> in) throws IOException {
        String op = seg[0];
        String auth = seg.length > 1 ? seg[1] : in.get("personal_auth_code");
        User me = auth == null ? null : sessions.get(auth); // the caller, if the call carries a known code
        switch (op) {
            case "user_regist": {
                String login = in.get("login_name"), pwd = in.get("login_passwd");
                if (blank(login) || blank(pwd)) return code(BAD_REQUEST);
                if (user(login) != null) return code(EMAIL_TAKEN);
                User u = new User(); u.kind = "teacher".equals(in.get("user_type")) ? "teacher" : "student";
                u.login = login; u.pwd = pwd; u.name = or(in.get("user_name"), login); u.gender = or(in.get("gender"), "male");
                u.birthday = "null"; u.phone = "null";
                u.dds = String.valueOf(users.stream().mapToLong(x -> Long.parseLong(x.dds)).max().orElse(20149999) + 1);
                users.add(u);
                return obj("resp_code", OK, "personal_auth_code", newSession(u));
            }
            case "user_login": {
                String name = in.get("login_name"), kind = or(in.get("user_type"), "student");
                for (User u : users)
                    if (!blank(name) && u.kind.equals(kind) && u.pwd.equals(in.get("login_passwd"))
                            && (name.equals(u.login) || name.equals(u.dds) || (!"null".equals(u.phone) && name.equals(u.phone))))
                        return obj("resp_code", OK, "personal_auth_code", newSession(u));
                return code(BAD_LOGIN);
            }
            case "sms_reset_passwd_get_authcode": {
                String phone = in.get("phone_number");
                if (pupilByPhone(phone) == null) return code(PHONE_UNBOUND);
                String c = digits(6);
                resetCodes.put(phone, c);
                sms(phone, "验证码 " + c);
                return code(OK);
            }
            case "sms_reset_passwd_answer": {
                String phone = in.get("phone_number"); User u = pupilByPhone(phone);
                if (u == null) return code(PHONE_UNBOUND);
                String c = resetCodes.get(phone);
                if (c == null || !c.equals(in.get("sms_auth_code"))) return code(BAD_SMS);
                resetCodes.remove(phone);
                u.pwd = random(6);
                sms(phone, "新密码 " + u.pwd);
                return code(OK);
            }
            case "app_version":
                return obj("resp_code", OK, "app_version", version, "upgrade_desc", versionDesc,
                        "app_download_url", "http://" + host + ":" + port + "/files/dailyenglish.apk");
        }
        if (!Set.of("logout", "get_user_profile", "modify_user_profile", "sms_bind_phonenum_auth_code", "bind_phonenum",
                "feedback", "student_join_class", "student_get_classes", "get_work_list", "get_job_detail",
                "upload_finished_work_dds", "reg_token").contains(op)) return null;
        if (me == null) return code(BAD_AUTH);
        switch (op) {
            case "logout":
                sessions.remove(auth);
                return code(OK);
            case "get_user_profile":
                return obj("resp_code", OK, "login_name", me.login, "user_name", me.name, "dds_num", me.dds,
                        "gender", me.gender, "birthday", me.birthday, "phone_num", me.phone,
                        "picture_uri_small1", "null", "picture_uri_big", "null");
            case "modify_user_profile":
                if (in.containsKey("user_name")) me.name = in.get("user_name");
                if (in.containsKey("birthday")) me.birthday = in.get("birthday");
                if (in.containsKey("login_passwd")) { if (blank(in.get("login_passwd"))) return code(BAD_REQUEST); me.pwd = in.get("login_passwd"); }
                return code(OK);
            case "sms_bind_phonenum_auth_code": {
                String phone = in.get("phone_number");
                if (blank(phone) || !phone.matches("\\d{11}")) return code(BAD_REQUEST);
                String c = digits(6);
                bindCodes.put(me, new String[] {phone, c});
                sms(phone, "验证码 " + c);
                return code(OK);
            }
            case "bind_phonenum": {
                String[] pc = bindCodes.get(me);
                if (pc == null || !pc[1].equals(in.get("sms_auth_code"))) return code(BAD_SMS);
                bindCodes.remove(me);
                me.phone = pc[0];
                return code(OK);
            }
            case "feedback":
                if (blank(in.get("content"))) return code(EMPTY_FEEDBACK);
                feedback.add(me.login + ": " + in.get("content"));
                System.out.println("feedback from " + me.login + ": " + in.get("content"));
                return code(OK);
            case "student_join_class": {
                Clazz c = classes.values().stream().filter(x -> x.code.equals(in.get("class_code"))).findFirst().orElse(null);
                if (c == null) return code(BAD_CLASS);
                if (!me.classes.add(c.key)) return code(CLASS_JOINED);
                return code(OK);
            }
            case "student_get_classes": {
                List<Object> list = new ArrayList<>();
                for (String k : me.classes) {
                    Clazz c = classes.get(k); User t = user(c.teacher);
                    long count = users.stream().filter(u -> u.classes.contains(k)).count();
                    list.add(obj("class_name", c.name, "teacher_name", t == null ? "null" : t.name, "student_count", String.valueOf(count),
                            "class_key", c.key, "teacher_pic_small1", "null", "teacher_realname_auth", c.realname, "teacher_school_auth", c.school));
                }
                return obj("resp_code", OK, "classes", list);
            }
            case "get_work_list": {
                String key = or(in.get("request_key"), "");
                List<Work> mine = works.descendingMap().values().stream().filter(w -> me.classes.contains(w.classKey)).collect(Collectors.toList());
                Stream<Work> page;
                if (key.equals("new")) page = mine.stream().limit(PAGE);
                else if (key.equals("his")) { int flag = num(in.get("request_flag"), -1);
                    if (flag < 0) return code(BAD_REQUEST);
                    page = mine.stream().filter(w -> Integer.parseInt(w.id) < flag).limit(PAGE); }
                else if (key.equals("change")) page = mine.stream();
                else return code(BAD_REQUEST);
                return obj("resp_code", OK, "works", page.map(w -> workJson(me, w)).collect(Collectors.toList()));
            }
            case "get_job_detail": {
                Work w = myWork(me, in.get("job_id"));
                if (w == null) return code(BAD_JOB);
                List<Object> list = new ArrayList<>();
                for (String[] s : w.sentences) {
                    String pack = sentencePack.get(s[0]);
                    list.add(obj("sentence_id", s[0], "pack_id", pack, "pack_url", "http://" + host + ":" + port + "/packs/" + packs.get(pack) + "?pack_id=" + pack,
                            "read_time", Integer.parseInt(s[1]), "listen_time", Integer.parseInt(s[2])));
                }
                return obj("resp_code", OK, "works", list);
            }
            case "upload_finished_work_dds": {
                Work w = myWork(me, in.get("work_id"));
                if (w == null) return code(BAD_JOB);
                byte[] amr = amrFromZip(in.get("record_zip"), w.id + ".amr");
                if (amr == null) return code(BAD_ZIP);
                Map<String, String> rec = new LinkedHashMap<>(in);
                // Only the recording's length is kept, as amr_bytes, and the audio itself is
                // dropped, so nothing uploaded can be played back, unlike a real server, which
                // stores the submitted recording.
                rec.remove("record_zip"); rec.remove("personal_auth_code"); rec.put("amr_bytes", String.valueOf(amr.length));
                uploads.put(me.login + "/" + w.id, rec);
                me.submit.put(w.id, "submited");
                System.out.println("upload by " + me.login + ": " + rec);
                return code(OK);
            }
            case "reg_token": // reg_token/<code>/0/<model>/<token>
                if (seg.length < 5) return code(BAD_REQUEST);
                me.pushToken = seg[seg.length - 1];
                System.out.println("push token of " + me.login + " (" + String.join("/", Arrays.copyOfRange(seg, 3, seg.length - 1)) + "): " + me.pushToken);
                return code(OK);
        }
        return null;
    }

    Map<String, Object> workJson(User me, Work w) {
        LocalDateTime due = LocalDate.now().plusDays(w.offset).atTime(23, 59, 59);
        return obj("job_id", w.id, "class_key", w.classKey, "work_title", w.title, "work_date", DATE.format(due),
                "timeout_flag", due.isBefore(LocalDateTime.now()) ? "yes" : "no", "submit_flag", me.submit.getOrDefault(w.id, w.submit),
                "resubmit_flag", w.resubmit, "flowers_count", w.flowers, "comments", w.comments);
    }

    Work myWork(User me, String id) {
        Work w = works.get(num(id, -1));
        return w != null && me.classes.contains(w.classKey) ? w : null;
    }

    /** The bytes of entry {@code name} (or any folder/name) in the Base64 zip, null if absent or not a zip. */
    static byte[] amrFromZip(String b64, String name) {
        if (blank(b64)) return null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (!e.isDirectory() && (e.getName().equals(name) || e.getName().endsWith("/" + name))) return zip.readAllBytes();
        } catch (IOException | IllegalArgumentException e) { return null; }
        return null;
    }

    // ---- helpers ----
    User user(String login) { return users.stream().filter(u -> u.login.equals(login)).findFirst().orElse(null); }
    User pupilByPhone(String phone) {
        return blank(phone) ? null : users.stream().filter(u -> u.kind.equals("student") && phone.equals(u.phone)).findFirst().orElse(null);
    }
    String newSession(User u) { String c = random(32); sessions.put(c, u); return c; }

    void sms(String phone, String message) {
        String line = "SMS to " + phone + ": " + message;
        System.out.println(line);
        log.println(line); log.flush();
    }

    static String random(int n) {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RND.nextInt(abc.length())));
        return sb.toString();
    }
    static String digits(int n) { return String.format("%0" + n + "d", RND.nextInt((int) Math.pow(10, n))); }
    static boolean blank(String s) { return s == null || s.isBlank(); }
    static String or(String s, String def) { return blank(s) ? def : s; }
    static int num(String s, int def) {
        try { return s == null ? def : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    // ---- minimal JSON: write maps/lists/strings/numbers; read one flat object into strings ----
    static String toJson(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> toJson(e.getKey()) + ":" + toJson(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(StubServer::toJson).collect(Collectors.joining(",", "[", "]"));
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\""); case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n"); case '\r' -> sb.append("\\r"); case '\t' -> sb.append("\\t");
                default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
            }
        }
        return sb.append('"').toString();
    }

    static class Json {
        final String s; int p;
        Json(String s) { this.s = s; }

        /** Values become strings (numbers keep their text, null stays null); throws IllegalArgumentException if malformed. */
        static Map<String, String> parse(String text) {
            try { return new Json(text).object(); }
            catch (IndexOutOfBoundsException e) { throw new IllegalArgumentException("bad JSON"); }
        }
        Map<String, String> object() {
            Json j = this; Map<String, String> m = new LinkedHashMap<>();
            j.expect('{');
            if (j.peek() == '}') { j.p++; return m; }
            while (true) {
                String k = j.string(); j.expect(':');
                m.put(k, j.peek() == '"' ? j.string() : j.literal());
                char c = j.next();
                if (c == '}') return m;
                if (c != ',') throw new IllegalArgumentException("bad JSON");
            }
        }
        char peek() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
            if (p >= s.length()) throw new IllegalArgumentException("bad JSON"); return s.charAt(p); }
        char next() { char c = peek(); p++; return c; }
        void expect(char c) { if (next() != c) throw new IllegalArgumentException("bad JSON"); }
        String literal() {
            int start = p;
            while (p < s.length() && ",}] \t\r\n".indexOf(s.charAt(p)) < 0) p++;
            String t = s.substring(start, p);
            if (t.isEmpty() || t.startsWith("{") || t.startsWith("[")) throw new IllegalArgumentException("bad JSON");
            return t.equals("null") ? null : t;
        }
        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (p >= s.length()) throw new IllegalArgumentException("bad JSON");
                char c = s.charAt(p++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(p++);
                switch (e) {
                    case 'n' -> sb.append('\n'); case 'r' -> sb.append('\r'); case 't' -> sb.append('\t');
                    case 'b' -> sb.append('\b'); case 'f' -> sb.append('\f');
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; }
                    default -> sb.append(e); // \" \\ \/
                }
            }
        }
    }
}
