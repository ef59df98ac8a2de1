// Stand-in for the laundry-locker server that the mCleantopiaMgr app talks to over TCP (port 9840).
// The real server opens lockers and keeps the stores' data; this one keeps its state in memory,
// seeded from a small text file (stubs/server/seed.txt), and answers every command the app sends by
// reading and changing that state. One request frame per connection, one reply frame, then close:
//   request  0xFF 0x05 <cmd>    <len hi> <len lo> <data> <xor> 0xFF
//   reply    0xFF 0x06 <result> <len hi> <len lo> <data> <xor> 0xFF   (result 0 = success, else data is
//            an error text shown to the user); xor covers every byte after the first 0xFF up to the
//            last data byte; data is KSC5601 text in fixed-width, space-padded fields.
// Run: java stubs/server/lockerserver/LockerServerStub.java [port] [seedfile]. JDK only.
package lockerserver;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class LockerServerStub {
    static final Charset KS = Charset.forName("KSC5601");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String ORDER_URL = "https://pay.example.com/shop/order?oid=";

    static class Store { String code, name, info; int boxes; }
    static class Manager { String area, phone; char type, recv; }
    static class Box { int status; char recv = 'B'; String phone = "", sender = "", auth = "", date = "", memo = "", pic = "", reqId = ""; }
    static class WashReq { String id, area, phone, date, memo; int box; char recv, state; } // state R requested, S started, E ended
    static class Notice { String area, id, title, text, date; char type; }
    static class Usage { String area, date, event, phone, reqId; int box; }
    static class Payment { String area, date, phone; int box, amount; }
    static class Msg { String area, date, phone, text; int box; char type; }
    static class Charge { String area, id, name, date, paidDate; int amount; List<String[]> items = new ArrayList<>(); }
    static class Order { String id, area, chargeId; boolean paid; }
    static class Fail extends RuntimeException { final int code; Fail(int code, String m) { super(m); this.code = code; } Fail(String m) { this(1, m); } }

    final List<Store> stores = new ArrayList<>();
    final List<Manager> managers = new ArrayList<>();
    final Map<String, Box> boxes = new HashMap<>();          // key area#no
    final List<WashReq> reqs = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Usage> usages = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Charge> charges = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String[]> beacons = new HashMap<>();  // major#minor -> {area}
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Boolean> pushOn = new HashMap<>();
    int newest = 1, oldest = 1, nextOrder = 1001;
    boolean paid = false;                                   // billing answer; only tests change it
    final Random rnd = new Random(42);
    ServerSocket server;
    Thread acceptThread;
    boolean verbose;
    /** Replies a test sets per command in place of the stand-in's own: result-0 data, or null for no reply. */
    public final Map<Integer, byte[]> replies = Collections.synchronizedMap(new HashMap<>());

    // ---------------------------------------------------------------- public API (tests, main)

    public static LockerServerStub start(int port, String seedPath) throws IOException {
        LockerServerStub s = new LockerServerStub();
        s.load(Paths.get(seedPath));
        s.server = new ServerSocket();
        s.server.setReuseAddress(true);
        s.server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        s.acceptThread = new Thread(s::acceptLoop, "locker-stub-accept");
        s.acceptThread.setDaemon(true);
        s.acceptThread.start();
        return s;
    }

    public void stop() {
        try { server.close(); acceptThread.join(2000); } catch (Exception ignored) { }
    }

    public int port() { return server.getLocalPort(); }

    /** Last push token received (0x60) for this phone, or null. */
    public synchronized String lastToken(String phone) { return tokens.get(phone); }

    /** Push enabled flag last received (0x60) for this phone, or null. */
    public synchronized Boolean pushEnabled(String phone) { return pushOn.get(phone); }

    /** Status of a box (0 empty, 1 holds a wash request, 2 holds finished laundry), -1 if none. */
    public synchronized int boxStatus(String area, int no) { Box b = boxes.get(area + "#" + no); return b == null ? -1 : b.status; }

    public synchronized void setVersions(int newestVersion, int oldestAllowed) { newest = newestVersion; oldest = oldestAllowed; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9840;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.txt";
        LockerServerStub s = start(port, seed);
        s.verbose = true;
        System.out.println("locker server stand-in on 127.0.0.1:" + s.port() + " seeded from " + seed);
        s.acceptThread.join();
    }

    // ---------------------------------------------------------------- network

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                Thread t = new Thread(() -> serve(c), "locker-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    void serve(Socket c) {
        try (c) {
            c.setSoTimeout(10000);
            InputStream in = c.getInputStream();
            byte[] h = in.readNBytes(5);
            byte[] reply;
            if (h.length < 5 || h[0] != (byte) 0xFF || h[1] != 0x05) {
                reply = frame(3, text("요청 형식이 올바르지 않습니다."));
            } else {
                int len = ((h[3] & 0xFF) << 8) | (h[4] & 0xFF);
                byte[] rest = in.readNBytes(len + 2);
                byte x = 0;
                for (int i = 1; i < 5; i++) x ^= h[i];
                for (int i = 0; i < len && i < rest.length; i++) x ^= rest[i];
                if (rest.length < len + 2 || rest[len] != x || rest[len + 1] != (byte) 0xFF)
                    reply = frame(2, text("데이터 오류입니다. (체크섬)"));
                else if (replies.containsKey(h[2] & 0xFF) && replies.get(h[2] & 0xFF) == null) {
                    c.setSoTimeout(0);
                    in.read();                                  // stalls until the app gives up
                    return;
                } else if (replies.containsKey(h[2] & 0xFF))
                    reply = frame(0, replies.get(h[2] & 0xFF));
                else
                    reply = process(h[2] & 0xFF, Arrays.copyOf(rest, len));
            }
            OutputStream out = c.getOutputStream();
            for (int off = 0; off < reply.length; off += 1460) {   // in segments, 50 ms apart, as a network link delivers it
                if (off > 0) Thread.sleep(50);
                out.write(reply, off, Math.min(1460, reply.length - off));
                out.flush();
            }
        } catch (IOException | InterruptedException ignored) { }
    }

    static byte[] frame(int result, byte[] data) {
        byte[] f = new byte[data.length + 7];
        f[0] = (byte) 0xFF; f[1] = 0x06; f[2] = (byte) result;
        f[3] = (byte) (data.length >> 8); f[4] = (byte) data.length;
        System.arraycopy(data, 0, f, 5, data.length);
        byte x = 0;
        for (int i = 1; i < 5 + data.length; i++) x ^= f[i];
        f[5 + data.length] = x;
        f[6 + data.length] = (byte) 0xFF;
        return f;
    }

    static byte[] text(String s) { return s.getBytes(KS); }

    synchronized byte[] process(int cmd, byte[] data) {
        byte[] reply;
        try {
            byte[] out = handle(cmd, new In(data)).bytes();
            reply = out.length > 0xFFFF ? frame(1, text("조회 결과가 너무 많습니다.")) : frame(0, out);
        } catch (Fail f) {
            reply = frame(f.code, text(f.getMessage()));
        } catch (RuntimeException e) {
            reply = frame(1, text("요청을 처리할 수 없습니다."));
        }
        if (verbose) System.out.printf("cmd %3d (0x%02X) -> result %d, %d data bytes%n", cmd, cmd, reply[2], reply.length - 7);
        return reply;
    }

    // ---------------------------------------------------------------- field helpers

    /** Reads fixed-width fields of a request's data. */
    static class In {
        final byte[] d; int p;
        In(byte[] d) { this.d = d; }
        String s(int w) { if (p + w > d.length) throw new Fail("요청 데이터가 짧습니다."); String v = new String(d, p, w, KS).trim(); p += w; return v; }
        char c() { if (p >= d.length) throw new Fail("요청 데이터가 짧습니다."); return (char) (d[p++] & 0xFF); }
        String lv(int digits) { String n = s(digits); return s(n.isEmpty() ? 0 : Integer.parseInt(n)); }
        String rest() { String v = new String(d, p, d.length - p, KS).trim(); p = d.length; return v; }
    }

    /** Writes a reply's data: space-padded text, zero-padded numbers, length-prefixed text. */
    static class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        static byte[] fit(String s, int max) {
            if (s == null) s = "";
            byte[] v = s.getBytes(KS);
            while (v.length > max) { s = s.substring(0, s.length() - 1); v = s.getBytes(KS); }
            return v;
        }
        Out f(String s, int w) { byte[] v = fit(s, w); b.writeBytes(v); for (int i = v.length; i < w; i++) b.write(' '); return this; }
        Out n(long v, int w) { return f(String.format("%0" + w + "d", v), w); }
        Out c(char c) { b.write(c); return this; }
        Out lv(String s, int digits) { byte[] v = fit(s, (int) Math.pow(10, digits) - 1); n(v.length, digits); b.writeBytes(v); return this; }
        byte[] bytes() { return b.toByteArray(); }
    }

    /** Newest first (later-added first among equal dates), at most 300 rows so a reply stays under 64 KB. */
    static <T> List<T> newest(List<T> l, java.util.function.Function<T, String> date) {
        Collections.reverse(l);
        l.sort(Comparator.comparing(date).reversed());
        return l.size() > 300 ? new ArrayList<>(l.subList(0, 300)) : l;
    }
    static String now() { return LocalDateTime.now().format(TS); }
    static int num(String s, String what) { try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { throw new Fail(what + "을(를) 확인하세요."); } }
    static boolean validPhone(String p) { return p.matches("01[016789]\\d{7,8}"); }
    /** Date/time "yyyy-MM-dd HH:mm[:ss]" within [from, to] by prefix comparison; blank bounds are open. */
    static boolean inRange(String date, String from, String to) {
        String d16 = date.length() > 16 ? date.substring(0, 16) : date;
        String lo = from.length() > 16 ? from.substring(0, 16) : from, hi = to.length() > 16 ? to.substring(0, 16) : to;
        return (lo.isEmpty() || d16.substring(0, Math.min(d16.length(), lo.length())).compareTo(lo) >= 0)
            && (hi.isEmpty() || d16.substring(0, Math.min(d16.length(), hi.length())).compareTo(hi) <= 0);
    }

    Store store(String area) {
        for (Store s : stores) if (s.code.equals(area)) return s;
        throw new Fail("매장 정보를 찾을 수 없습니다.");
    }
    Manager mgr(String area, String phone) {
        for (Manager m : managers) if (m.area.equals(area) && m.phone.equals(phone)) return m;
        return null;
    }
    Store need(String area, String phone) {
        Store s = store(area);
        if (mgr(area, phone) == null) throw new Fail("해당 매장의 관리자가 아닙니다.");
        return s;
    }
    Box box(String area, String no) {
        Box b = boxes.get(area + "#" + no.trim());
        if (b == null) throw new Fail("보관함 번호를 확인하세요.");
        return b;
    }
    WashReq req(String area, String id) {
        for (WashReq r : reqs) if (r.area.equals(area) && r.id.equals(id)) return r;
        throw new Fail("세탁 요청을 찾을 수 없습니다.");
    }
    Charge charge(String area, String id) {
        for (Charge c : charges) if (c.area.equals(area) && c.id.equals(id)) return c;
        throw new Fail("청구 정보를 찾을 수 없습니다.");
    }
    void use(String area, String event, int box, String phone, String reqId) {
        Usage u = new Usage();
        u.area = area; u.date = now(); u.event = event; u.box = box; u.phone = phone; u.reqId = reqId;
        usages.add(u);
    }
    static void empty(Box b) { b.status = 0; b.recv = 'B'; b.phone = b.sender = b.auth = b.date = b.memo = b.pic = b.reqId = ""; }
    static String msgTypeName(char t) { return t == 'S' ? "세탁의뢰" : t == 'E' ? "세탁완료" : "기타"; }

    // ---------------------------------------------------------------- commands

    Out handle(int cmd, In in) {
        Out o = new Out();
        switch (cmd) {
            case 0x36: { // version check: type(1) version(5) device(1) vendor(3) -> 'N'|'S'|'F' + newest(5)
                in.c();
                int cur = num(in.s(5), "버전 정보");
                return o.c(cur < oldest ? 'F' : cur < newest ? 'S' : 'N').f("" + newest, 5);
            }
            case 0x75: { // stores of a manager: phone(12) -> count(3) {area(11) name(lv2) userType(1)}
                String phone = in.s(12);
                Out rows = new Out();
                int k = 0;
                for (Store s : stores) { Manager m = mgr(s.code, phone); if (m != null) { rows.f(s.code, 11).lv(s.name, 2).c(m.type); k++; } }
                o.n(k, 3).b.writeBytes(rows.bytes());
                return o;
            }
            case 0x68: { // manager check: phone(12) -> area(11) name(lv2) userType(1) of the first store
                String phone = in.s(12);
                for (Store s : stores) { Manager m = mgr(s.code, phone); if (m != null) return o.f(s.code, 11).lv(s.name, 2).c(m.type); }
                throw new Fail("등록된 관리자가 아닙니다.");
            }
            case 0x81: { // notices: area(11) phone(12) type(1) -> count(3) {id(10) title(lv2) type(1) [text(lv3)] date(10)}
                String area = in.s(11); in.s(12); char t = in.c();
                List<Notice> l = new ArrayList<>();
                for (Notice n : notices) if (n.type == t && (n.area.equals("*") || n.area.equals(area))) l.add(n);
                o.n((l = newest(l, n -> n.date)).size(), 3);
                for (Notice n : l) {
                    o.f(n.id, 10).lv(n.title, 2).c(n.type);
                    if (t == 'F') o.lv(n.text, 3);
                    o.f(n.date, 10);
                }
                return o;
            }
            case 0x60: { // push setting: phone(12) enable(1) 'A' package(50) token(rest)
                String phone = in.s(12); char on = in.c(); in.c(); in.s(50);
                tokens.put(phone, in.rest());
                pushOn.put(phone, on == 'Y');
                return o;
            }
            case 0x39: { // store by beacon: uuid(36) major(5) minor(5) -> area(11) name(lv2)
                in.s(36);
                String[] b = beacons.get(in.s(5) + "#" + in.s(5));
                if (b == null) throw new Fail("등록된 비콘이 아닙니다.");
                Store s = store(b[0]);
                return o.f(s.code, 11).lv(s.name, 2);
            }
            case 0x12: { // box layout: auth(6) area(11) phone(12) type(1)
                in.s(6);
                Store s = need(in.s(11), in.s(12));
                int n = s.boxes, used = 0;
                o.n(n, 3).n(2, 2).n((n + 1) / 2, 2).n(0, 2).f("00", 3).f("00", 3).n(0, 3).n(24, 3).c('N').lv(s.info, 2);
                for (int i = 1; i <= n; i++) { int st = boxes.get(s.code + "#" + i).status; o.n(st, 1); if (st != 0) used++; }
                o.n(0, 3).n(0, 3);                                   // master box: none
                for (int i = 1; i <= n; i++) o.n(20, 3);             // heights: 5 boxes per column
                o.n(n, 3).n(used, 3).n(0, 3).n(1, 3).n(0, 3).n(0, 3).n(0, 2);
                for (int i = 1; i <= n; i++) o.n(0, 1);              // box types
                for (int i = 1; i <= n; i++) o.n(i, 3);              // shown box numbers
                return o;
            }
            case 0x45: { // box info: area(11) box(3)
                Box b = box(in.s(11), in.s(3));
                return o.n(b.status, 1).f(b.phone, 12).f(b.sender, 12).f(b.auth, 6).f(b.date, 19).c(b.recv)
                        .lv(b.memo, 2).lv(b.pic, 2).n(2, 1).f(b.reqId, 10);
            }
            case 0x73: { // start wash: area(11) mngPhone(12) washReqId(10)
                String area = in.s(11);
                need(area, in.s(12));
                WashReq r = req(area, in.s(10));
                if (r.state == 'E') throw new Fail("이미 세탁이 완료된 요청입니다.");
                r.state = 'S';
                use(area, "세탁시작", r.box, r.phone, r.id);
                return o;
            }
            case 0x13: { // open a box: auth(6) ENQ(1) returnYN(1) area(11) box(3) type(1) phone(12) openType(1) boxAuth(6) ad(1) washReqId(10)
                in.s(6); in.c(); char ret = in.c();
                String area = in.s(11), no = in.s(3); in.c();
                need(area, in.s(12));
                Box b = box(area, no);
                use(area, ret == 'Y' && b.status != 0 ? "세탁물 수거" : "보관함 열기", num(no, "보관함 번호"), b.phone, b.reqId);
                if (ret == 'Y') empty(b);
                return o;
            }
            case 0x35: { // modify box: auth(6) area(11) box(3) mngPhone(12) newPhone(12) status(1) type(1) date(19)
                in.s(6);
                String area = in.s(11), no = in.s(3);
                need(area, in.s(12));
                String phone = in.s(12); char st = in.c(), type = in.c(); String date = in.s(19);
                Box b = box(area, no);
                if (type == 'S') {
                    if (st < '0' || st > '2') throw new Fail("보관함 상태를 확인하세요.");
                    if (st == '0') empty(b); else b.status = st - '0';
                    return o;
                }
                if (b.status == 0) throw new Fail("빈 보관함입니다.");
                if (type == 'P') {
                    if (!validPhone(phone)) throw new Fail("휴대폰 번호를 확인하세요.");
                    b.phone = phone;
                    for (WashReq r : reqs) if (r.area.equals(area) && r.id.equals(b.reqId)) r.phone = phone;
                    use(area, "전화번호 변경", num(no, "보관함 번호"), phone, b.reqId);
                } else if (type == 'D') {
                    try { LocalDateTime.parse(date, TS); } catch (Exception e) { throw new Fail("날짜를 확인하세요."); }
                    b.date = date;
                    use(area, "보관일시 변경", num(no, "보관함 번호"), b.phone, b.reqId);
                } else throw new Fail("수정 구분을 확인하세요.");
                return o;
            }
            case 0x48: { // empty a box: area(11) box(3) overtime(1) status(1)
                String area = in.s(11), no = in.s(3);
                store(area);
                Box b = box(area, no);
                if (b.status == 0) throw new Fail("이미 빈 보관함입니다.");
                use(area, "보관함 비우기", num(no, "보관함 번호"), b.phone, b.reqId);
                empty(b);
                return o;
            }
            case 0x69: case 0x70: { // wash message: mngPhone(12) userPhone(12) area(11) box(3) message(90)
                String mng = in.s(12), user = in.s(12), area = in.s(11), no = in.s(3), text = in.s(90);
                need(area, mng);
                if (user.isEmpty()) throw new Fail("수신 휴대폰 번호가 없습니다.");
                Msg m = new Msg();
                m.area = area; m.date = now(); m.phone = user; m.box = num(no, "보관함 번호"); m.text = text; m.type = cmd == 0x69 ? 'S' : 'E';
                msgs.add(m);
                return o;
            }
            case 0x83: { // usage list: area(11) mng(12) type(1 A/P/B) phone(12) box(3) from(19) to(19) withReqId(1)
                String area = in.s(11); need(area, in.s(12));
                char t = in.c(); String phone = in.s(12), no = in.s(3), from = in.s(19), to = in.s(19); char withId = in.c();
                List<Usage> l = new ArrayList<>();
                for (Usage u : usages)
                    if (u.area.equals(area) && inRange(u.date, from, to)
                            && (t != 'P' || u.phone.equals(phone)) && (t != 'B' || no.matches("\\d+") && u.box == Integer.parseInt(no))) l.add(u);
                o.n((l = newest(l, u -> u.date)).size(), 3);
                for (Usage u : l) o.lv(u.event, 2).f(u.date, 19).f("" + u.box, 3).f(u.phone, 12).f(withId == 'N' ? "" : u.reqId, 10);
                return o;
            }
            case 0x95: { // request memo: area(11) phone(12) washReqId(10) -> memo(lv2)
                String area = in.s(11); need(area, in.s(12));
                String id = in.s(10);
                if (id.isEmpty()) throw new Fail("세탁 요청 내역이 아닙니다.");
                return o.lv(req(area, id).memo, 2);
            }
            case 0x84: { // customer payments: area(11) phone(12) from(19) to(19) -> count(3) {box(3) phone(12) amount(6) date(19)}
                String area = in.s(11); need(area, in.s(12));
                String from = in.s(19), to = in.s(19);
                List<Payment> l = new ArrayList<>();
                for (Payment p : payments) if (p.area.equals(area) && inRange(p.date, from, to)) l.add(p);
                o.n((l = newest(l, p -> p.date)).size(), 3);
                for (Payment p : l) o.f("" + p.box, 3).f(p.phone, 12).n(p.amount, 6).f(p.date, 19);
                return o;
            }
            case 0x85: { // sent messages: area(11) phone(12) from(19) to(19) type(1 A/S/E) -> count(3) {box(3) phone(12) type(lv2) date(19)}
                String area = in.s(11); need(area, in.s(12));
                String from = in.s(19), to = in.s(19); char t = in.c();
                List<Msg> l = new ArrayList<>();
                for (Msg m : msgs) if (m.area.equals(area) && inRange(m.date, from, to) && (t == 'A' || t == ' ' || m.type == t)) l.add(m);
                o.n((l = newest(l, m -> m.date)).size(), 3);
                for (Msg m : l) o.f("" + m.box, 3).f(m.phone, 12).lv(msgTypeName(m.type), 2).f(m.date, 19);
                return o;
            }
            case 0x86: { // current charge: area(11) phone(12) -> name(lv2) id(10) amount(6) date(19) items(3) {title(lv2) text(lv2)}
                String area = in.s(11); need(area, in.s(12));
                Charge cur = null;
                for (Charge c : charges) if (c.area.equals(area) && c.paidDate.isEmpty() && (cur == null || c.date.compareTo(cur.date) > 0)) cur = c;
                if (cur == null) return o.lv("", 2).f("", 10).n(0, 6).f("", 19).n(0, 3);
                return chargeOut(o, cur, cur.date);
            }
            case 0x88: { // shop payment: area(11) phone(12) chargeId(10) amount(6) -> orderId(10) orderUrl(80)
                String area = in.s(11); need(area, in.s(12));
                Charge c = charge(area, in.s(10));
                if (!c.paidDate.isEmpty()) throw new Fail("이미 결제된 청구입니다.");
                if (num(in.s(6), "결제 금액") != c.amount) throw new Fail("결제 금액이 청구 금액과 다릅니다.");
                Order ord = new Order();
                ord.id = "" + nextOrder++; ord.area = area; ord.chargeId = c.id;
                orders.put(ord.id, ord);
                return o.f(ord.id, 10).f(ORDER_URL, 80);
            }
            case 0x38: { // pay result: orderId(4) phone(12) area(11) -> code(4) message(lv2)
                Order ord = orders.get(in.s(4));
                if (ord == null) throw new Fail("주문 정보를 찾을 수 없습니다.");
                if (paid && !ord.paid) {
                    ord.paid = true;
                    charge(ord.area, ord.chargeId).paidDate = now();
                }
                return ord.paid ? o.f("0000", 4).lv("결제가 완료되었습니다.", 2) : o.f("2001", 4).lv("결제가 완료되지 않았습니다.", 2);
            }
            case 0x87: { // paid charges: area(11) phone(12) from(10) to(10) -> count(3) {charge as 0x86, date = paid date}
                String area = in.s(11); need(area, in.s(12));
                String from = in.s(10), to = in.s(10);
                List<Charge> l = new ArrayList<>();
                for (Charge c : charges) if (c.area.equals(area) && !c.paidDate.isEmpty() && inRange(c.paidDate.substring(0, 10), from, to)) l.add(c);
                o.n((l = newest(l, c -> c.paidDate)).size(), 3);
                for (Charge c : l) chargeOut(o, c, c.paidDate);
                return o;
            }
            case 0x77: { // managers of a store: area(11) phone(12) -> count(3) {phone(12) type(1) recvMsg(1)}
                String area = in.s(11); need(area, in.s(12));
                List<Manager> l = new ArrayList<>();
                for (Manager m : managers) if (m.area.equals(area)) l.add(m);
                o.n(l.size(), 3);
                for (Manager m : l) o.f(m.phone, 12).c(m.type).c(m.recv);
                return o;
            }
            case 0x76: { // update manager: area(11) type(1 A/M/D) phone(12) userType(1 O/M) recvMsg(1) newPhone(12)
                String area = in.s(11); store(area);
                char t = in.c(); String phone = in.s(12); char ut = in.c(), recv = in.c(); String np = in.s(12);
                Manager m = mgr(area, phone);
                if (t == 'A') {
                    if (!validPhone(np)) throw new Fail("휴대폰 번호를 확인하세요.");
                    if (mgr(area, np) != null) throw new Fail("이미 등록된 휴대폰 번호입니다.");
                    m = new Manager(); m.area = area; m.phone = np; m.type = ut == 'O' ? 'O' : 'M'; m.recv = recv == 'N' ? 'N' : 'Y';
                    managers.add(m);
                } else if (t == 'M' || t == 'D') {
                    if (m == null) throw new Fail("등록되지 않은 관리자입니다.");
                    if (t == 'D') { managers.remove(m); return o; }
                    if (!validPhone(np)) throw new Fail("휴대폰 번호를 확인하세요.");
                    if (!np.equals(phone) && mgr(area, np) != null) throw new Fail("이미 등록된 휴대폰 번호입니다.");
                    m.phone = np;
                    if (ut == 'O' || ut == 'M') m.type = ut;
                    if (recv == 'Y' || recv == 'N') m.recv = recv;
                } else throw new Fail("처리 구분을 확인하세요.");
                return o;
            }
            case 0x72: { // wash requests in progress: area(11) mngPhone(12) type(1) term(3) -> count(3) {id(10) phone(12) box(3) date(19)}
                String area = in.s(11); need(area, in.s(12));
                List<WashReq> l = new ArrayList<>();
                for (WashReq r : reqs) if (r.area.equals(area) && r.state == 'S') l.add(r);
                o.n(l.size(), 3);
                for (WashReq r : l) o.f(r.id, 10).f(r.phone, 12).f("" + r.box, 3).f(r.date, 19);
                return o;
            }
            case 0x67: { // end wash: area(11) boxes(lv2 "3|12|") userPhone(12) mngPhone(12) washReqId(10) fee(6) memo(lv2) picUrl(lv2)
                String area = in.s(11), list = in.lv(2), user = in.s(12), mng = in.s(12), id = in.s(10), fee = in.s(6), memo = in.lv(2), pic = in.lv(2);
                need(area, mng);
                WashReq r = id.isEmpty() ? new WashReq() : req(area, id); // no id: the phone was typed
                if (id.isEmpty()) { r.id = ""; r.phone = user; r.recv = 'B'; r.state = 'S'; }
                if (r.state == 'R') throw new Fail("세탁이 시작되지 않은 요청입니다.");
                if (r.state == 'E') throw new Fail("이미 세탁이 완료된 요청입니다.");
                List<Integer> nos = new ArrayList<>();
                for (String s : list.split("\\|")) if (!s.isBlank()) nos.add(num(s, "보관함 번호"));
                if (nos.isEmpty()) throw new Fail("보관함을 선택해주세요.");
                for (int no : nos) if (box(area, "" + no).status != 0) throw new Fail(no + "번 보관함이 비어있지 않습니다.");
                r.state = 'E';
                if (!user.isEmpty()) r.phone = user;
                for (int no : nos) {
                    Box b = box(area, "" + no);
                    b.status = 2; b.phone = r.phone; b.sender = mng; b.auth = String.format("%06d", rnd.nextInt(1000000));
                    b.date = now(); b.recv = r.recv; b.memo = memo; b.pic = pic; b.reqId = r.id;
                    use(area, "세탁완료", no, r.phone, r.id);
                }
                int amount = fee.isEmpty() ? 0 : num(fee, "세탁 요금");
                if (amount > 0) {
                    Payment p = new Payment();
                    p.area = area; p.date = now(); p.box = nos.get(0); p.phone = r.phone; p.amount = amount;
                    payments.add(p);
                }
                return o;
            }
            default:
                throw new Fail(3, "지원하지 않는 명령입니다. (" + cmd + ")");
        }
    }

    static Out chargeOut(Out o, Charge c, String date) {
        o.lv(c.name, 2).f(c.id, 10).n(c.amount, 6).f(date, 19).n(c.items.size(), 3);
        for (String[] it : c.items) o.lv(it[0], 2).lv(it.length > 1 ? it[1] : "", 2);
        return o;
    }

    // ---------------------------------------------------------------- seed file

    void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, java.nio.charset.StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            switch (p[0]) {
                case "version": newest = Integer.parseInt(p[1]); oldest = Integer.parseInt(p[2]); break;
                case "store": {
                    Store s = new Store();
                    s.code = p[1]; s.name = p[2]; s.boxes = Integer.parseInt(p[3]); s.info = p[4];
                    stores.add(s);
                    for (int i = 1; i <= s.boxes; i++) boxes.put(s.code + "#" + i, new Box());
                    break;
                }
                case "beacon": beacons.put(p[1] + "#" + p[2], new String[]{p[3]}); break;
                case "manager": {
                    Manager m = new Manager();
                    m.area = p[1]; m.phone = p[2]; m.type = p[3].charAt(0); m.recv = p[4].charAt(0);
                    managers.add(m);
                    break;
                }
                case "washreq": { // id|area|box|phone|date|recvType|memo|state; state R puts the request in its box (status 1)
                    WashReq r = new WashReq();
                    r.id = p[1]; r.area = p[2]; r.box = Integer.parseInt(p[3]); r.phone = p[4]; r.date = p[5];
                    r.recv = p[6].charAt(0); r.memo = p[7]; r.state = p[8].charAt(0);
                    reqs.add(r);
                    if (r.state == 'R') {
                        Box b = boxes.get(r.area + "#" + r.box);
                        b.status = 1; b.phone = b.sender = r.phone; b.date = r.date; b.recv = r.recv; b.memo = r.memo; b.reqId = r.id;
                    }
                    break;
                }
                case "box": { // area|no|status|phone|sender|auth|date|recvType|memo|washReqId
                    Box b = boxes.get(p[1] + "#" + p[2]);
                    b.status = Integer.parseInt(p[3]); b.phone = p[4]; b.sender = p[5]; b.auth = p[6]; b.date = p[7];
                    b.recv = p[8].charAt(0); b.memo = p[9]; b.reqId = p[10];
                    break;
                }
                case "notice": {
                    Notice n = new Notice();
                    n.area = p[1]; n.type = p[2].charAt(0); n.id = p[3]; n.title = p[4]; n.text = p[5]; n.date = p[6];
                    notices.add(n);
                    break;
                }
                case "usage": {
                    Usage u = new Usage();
                    u.area = p[1]; u.date = p[2]; u.event = p[3]; u.box = Integer.parseInt(p[4]); u.phone = p[5]; u.reqId = p[6];
                    usages.add(u);
                    break;
                }
                case "payment": {
                    Payment y = new Payment();
                    y.area = p[1]; y.date = p[2]; y.box = Integer.parseInt(p[3]); y.phone = p[4]; y.amount = Integer.parseInt(p[5]);
                    payments.add(y);
                    break;
                }
                case "msg": {
                    Msg m = new Msg();
                    m.area = p[1]; m.date = p[2]; m.type = p[3].charAt(0); m.box = Integer.parseInt(p[4]); m.phone = p[5]; m.text = p[6];
                    msgs.add(m);
                    break;
                }
                case "charge": { // area|id|name|amount|date|paidDate|title=text;title=text
                    Charge c = new Charge();
                    c.area = p[1]; c.id = p[2]; c.name = p[3]; c.amount = Integer.parseInt(p[4]); c.date = p[5]; c.paidDate = p[6];
                    for (String it : p[7].split(";")) if (!it.isBlank()) c.items.add(it.split("=", 2));
                    charges.add(c);
                    break;
                }
                default: throw new IOException("seed: unknown line: " + line);
            }
        }
    }
}
