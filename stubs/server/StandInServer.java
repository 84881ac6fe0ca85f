/*
 * Stand-in for the conference server, which cannot be had: a plain replacement for running
 * and testing the client on this machine. It listens on 127.0.0.1 only and keeps real state (users, rooms,
 * rights, audio/video indexes, whiteboard documents, shared files) and relays between the members of a room.
 *
 *   java stubs/server/StandInServer.java [cmdPort dsPort httpPort]     (defaults 17700 17701 17780)
 *   java stubs/server/StandInServer.java uri NAME [ROOM [cmdPort dsPort httpPort]] [Key=Value ...]   prints a launch URI
 *   (Key=Value: more launch parameters, e.g. UseIPPBXCall=true LangID=1)
 *
 * cmdPort carries the command, audio, video, whiteboard and file-share sockets (told apart by their first
 * message CCA / AS1 / VS1 / WS1 / FS1), dsPort the desktop share, httpPort the pages (easy-login info,
 * sign-in, channel, language strings, SIP devices, invite). Standard input: "webshare <room> <url>", "quit", and what a
 * presenter at a PC does on the whiteboard, which the app itself can't send: "rotate <room> <degrees>", "scroll <room> <x> <y>",
 * "document <room> <image file>" (shares the image as a one-page document).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public class StandInServer {
	static final String B = "\b", T = "\t";
	static final java.nio.charset.Charset ISO = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;
	static final int DS_HDR = 27;

	final int cmdPort, dsPort, httpPort;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Room> rooms = new TreeMap<>();
	final List<Conn> ds = new ArrayList<>();
	int nextUser = 101, nextRoom = 1, nextDs = 5001;
	boolean lobbyDue;
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	/** One socket: a reader (the thread that owns it) and a writer thread that sends each queued item in one write. */
	static class Conn {
		final Socket s; final InputStream in; final LinkedBlockingQueue<byte[]> q = new LinkedBlockingQueue<>();
		User u; int ch, type, dsH; volatile boolean closed;
		Conn(Socket s) throws IOException {
			this.s = s; s.setTcpNoDelay(true); in = new BufferedInputStream(s.getInputStream());
			Thread w = new Thread(this::writeLoop); w.setDaemon(true); w.start();
		}
		void send(byte[] b) { if (!closed) q.add(b); }
		void writeLoop() {
			try { OutputStream o = s.getOutputStream(); for (byte[] b; (b = q.take()).length > 0; ) { o.write(b); o.flush(); } } catch (Exception e) { }
			close();
		}
		void close() { if (closed) return; closed = true; q.add(new byte[0]); try { s.close(); } catch (IOException e) { } }
	}

	static class User {
		int h; Conn cmd, audio, video, wb, fs; Room room;
		String id, nameB, posB, comp, level, ip, subnet, mic, spk, vq, webB, type, right = "General";
		int aIdx, vIdx; boolean lobby, block;
		String upNameB; int upSize; ByteArrayOutputStream upBuf;
		String name() { return dec(nameB); }
	}

	static class Room {
		int no; String titleB, id, pass, comp, autoRight, vMode, sMode = "S2", wbState = "VIDEOMAX", right, webUrl;
		int max; List<User> m = new ArrayList<>(); Map<String, byte[]> files = new LinkedHashMap<>();
		List<Doc> docs = new ArrayList<>(); Page cur; int curBy; long nextWb = 1001;
	}
	static class Doc { long id; String[] f; List<Page> pages = new ArrayList<>(); }
	static class Page { long id; Doc d; String[] f; byte[] img; List<byte[]> draws = new ArrayList<>(); }

	StandInServer(int c, int d, int h) { cmdPort = c; dsPort = d; httpPort = h; }

	public static void main(String[] a) throws Exception {
		boolean uri = a.length > 0 && a[0].equals("uri");
		List<String> x = new ArrayList<>(); // uri: Key=Value arguments, launch parameters added to the URI
		for (String s : a) if (uri && s.contains("=")) x.add(s);
		a = Arrays.stream(a).filter(s -> !x.contains(s)).toArray(String[]::new);
		int[] p = { 17700, 17701, 17780 };
		for (int i = 0, o = uri ? 3 : 0; i < 3 && o + i < a.length; i++) p[i] = Integer.parseInt(a[o + i]);
		if (uri) System.out.println(launchUri(a.length > 1 ? a[1] : "", a.length > 2 ? a[2] : "", p[0], p[1], p[2], "", x.toArray(new String[0])));
		else new StandInServer(p[0], p[1], p[2]).start();
	}

	void start() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ServerSocket cs = new ServerSocket(cmdPort, 50, lo), dss = new ServerSocket(dsPort, 50, lo);
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", ex -> { try { web(ex); } catch (Exception e) { log("! http " + e); } finally { ex.close(); } });
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		accept(cs, false);
		accept(dss, true);
		log("ready cmd=" + cmdPort + " ds=" + dsPort + " http=" + httpPort);
		log("example launch URI: " + launchUri("alice", "room1", cmdPort, dsPort, httpPort, ""));
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in, UTF8));
		for (String l; (l = r.readLine()) != null; ) {
			String[] w = l.trim().split("\\s+", 3);
			if (w[0].equals("quit")) System.exit(0);
			else if (w[0].equals("webshare") && w.length == 3) synchronized (this) { webShare(w[1], w[2]); }
			else if ((w[0].equals("rotate") || w[0].equals("scroll")) && w.length == 3) synchronized (this) { pcBoard(w[0], w[1], w[2].split("\\s+")); }
			else if (w[0].equals("document") && w.length == 3) synchronized (this) { pcDocument(w[1], w[2]); }
			else if (!w[0].isEmpty()) log("commands: webshare <room> <url> | rotate <room> <degrees> | scroll <room> <x> <y> | document <room> <image file> | quit");
		}
		new CountDownLatch(1).await(); // no more standard input: keep serving
	}

	void accept(ServerSocket ss, boolean isDs) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					new Thread(() -> { Conn c = null;
						try { c = new Conn(s); if (isDs) dsLoop(c); else first(c); } catch (IOException e) { } catch (Exception e) { log("! " + e); }
						if (c != null) c.close(); }).start();
				} catch (IOException e) { log("! accept " + e); }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- helpers

	static void log(String s) { System.out.println(s); }
	static String g(String[] f, int i) { return i < f.length ? f[i] : ""; }
	static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
	static String enc(String s) { return Base64.getEncoder().encodeToString(s.getBytes(UTF8)); }
	static String dec(String s) { try { return new String(Base64.getDecoder().decode(s.trim()), UTF8); } catch (Exception e) { return ""; } }
	static int le(byte[] b, int o, int n) { int v = 0; for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[o + i] & 0xFF); return v; }
	static void putLe(byte[] b, int o, long v) { for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> (8 * i)); }

	/** ID + fields joined by 0x08, ended by 0x09; trailing empty fields are left out (the client's split drops them). */
	static String pk(Object... f) {
		int n = f.length;
		while (n > 1 && String.valueOf(f[n - 1]).isEmpty()) n--;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(i > 0 ? B : "").append(f[i]);
		return sb.append(T).toString();
	}

	/** Reads one message up to the tab; null at end of stream. */
	static String readMsg(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0; ) {
			if (c == '\t') return new String(b.toByteArray(), ISO);
			if (b.size() < 1 << 20) b.write(c);
		}
		return null;
	}

	static byte[] readN(InputStream in, byte[] b, int off) throws IOException {
		for (int n = off, r; n < b.length; n += r) if ((r = in.read(b, n, b.length - n)) < 0) throw new EOFException();
		return b;
	}

	void to(User u, Object... f) {
		if (u == null || u.cmd == null) return;
		log("-> " + u.h + " " + f[0]);
		u.cmd.send(pk(f).getBytes(ISO));
	}

	void toRoom(Room r, User except, Object... f) { for (User m : r.m) if (m != except) to(m, f); }

	User captain(Room r) { for (User m : r.m) if (m.right.equals("Captain")) return m; return null; }

	int freeIdx(Room r, boolean audio, int from) {
		for (int k = from; ; k++) {
			boolean used = false;
			for (User m : r.m) used |= (audio ? m.aIdx : m.vIdx) == k;
			if (!used) return k;
		}
	}

	Room findRoom(String s) {
		for (Room r : rooms.values()) if (String.valueOf(r.no).equals(s) || dec(r.titleB).equals(s)) return r;
		return null;
	}

	// ---------------------------------------------------------------- command port: socket kinds

	void first(Conn c) throws IOException {
		String m = readMsg(c.in);
		if (m == null) return;
		String[] f = m.split(B, -1);
		switch (f[0]) {
			case "CCA": cmdLoop(c, f); break;
			case "AS1": avLoop(c, f, false); break;
			case "VS1": avLoop(c, f, true); break;
			case "WS1": wbLoop(c, f); break;
			case "FS1": fsLoop(c, f); break;
			default: log("! unknown first message " + f[0]);
		}
	}

	User attach(Conn c, String[] f, String kind) {
		synchronized (this) {
			User u = users.get(num(g(f, 1), -1));
			log("<- " + g(f, 1) + " " + f[0] + (u == null ? " (unknown user)" : ""));
			if (u == null) return null;
			c.u = u;
			if (kind.equals("ASOK")) u.audio = c; else if (kind.equals("VSOK")) u.video = c; else if (kind.equals("WSOK")) u.wb = c; else u.fs = c;
			c.send(((kind.equals("FSOK") ? "" : kind) + T).getBytes(ISO)); // the 0x09 the socket's reader waits for (file share: that byte alone)
			to(u, kind);
			return u;
		}
	}

	void cmdLoop(Conn c, String[] f) throws IOException {
		User u;
		synchronized (this) { u = login(c, f); }
		try {
			for (String m; (m = readMsg(c.in)) != null; ) {
				String[] p = m.split(B, -1);
				if (u == null || p[0].equals("Garbage") || p[0].isEmpty()) continue;
				synchronized (this) {
					log("<- " + u.h + " " + p[0]);
					try { onCmd(u, p); } catch (Exception e) { log("! " + p[0] + ": " + e); }
				}
			}
		} finally {
			if (u != null) synchronized (this) { logout(u); }
		}
	}

	User login(Conn c, String[] f) {
		String nameB = g(f, 2);
		log("<- CCA " + dec(nameB));
		User u = new User();
		u.cmd = c;
		if (dec(nameB).isEmpty()) { u.h = 0; to(u, "SCN", "0012"); return null; }
		for (User o : users.values()) if (o.nameB.equals(nameB)) { to(u, "SCN", "0005"); return null; }
		u.h = nextUser++; u.id = g(f, 1).isEmpty() ? String.valueOf(u.h) : g(f, 1); u.nameB = nameB; u.posB = g(f, 3); u.comp = g(f, 4);
		u.level = g(f, 5); u.ip = g(f, 6); u.subnet = g(f, 7); u.mic = g(f, 9); u.spk = g(f, 10); u.vq = g(f, 11); u.webB = g(f, 12);
		u.type = g(f, 13).matches("\\d+") ? g(f, 13) : "0";
		c.u = u;
		users.put(u.h, u);
		to(u, "SCO", u.h, "127.0.0.1", "0");
		pushLobby();
		return u;
	}

	void logout(User u) {
		users.remove(u.h);
		log("-- " + u.h + " " + u.name() + " gone");
		if (u.room != null) leave(u, ""); else pushLobby();
		for (Conn c : new Conn[] { u.audio, u.video, u.wb, u.fs }) if (c != null) c.close();
	}

	// ---------------------------------------------------------------- rooms

	Room newRoom(String titleB, String pass, String max, String comp, String autoRight, String vMode, String id) {
		Room r = new Room();
		r.no = nextRoom++; r.titleB = titleB; r.pass = pass; r.max = num(max, 50) > 0 ? num(max, 50) : 50;
		r.comp = comp.isEmpty() ? "0" : comp; r.autoRight = autoRight; r.vMode = vMode.startsWith("M") ? vMode : "M4";
		r.id = !id.isEmpty() ? id : roomId(dec(titleB));
		rooms.put(r.no, r);
		log("-- room " + r.no + " \"" + dec(titleB) + "\" created");
		return r;
	}

	/** A room's ID, made from its title: the launch URI (Roomid) names it before the room is made. */
	static String roomId(String title) { return String.format("%016d", title.hashCode() & 0x7fffffffL); }

	String[] sua(User m, String enter) {
		return new String[] { "SUA", m.id, "" + m.h, m.nameB, m.posB, m.comp, m.level, m.ip, m.subnet, "127.0.0.1", m.right, "" + m.aIdx,
				"" + m.vIdx, enter, m.mic, m.spk, m.vq, m.webB, m.type };
	}

	String[] sws(Room r) {
		boolean video = r.wbState.startsWith("VIDEO");
		return new String[] { "SWS", "" + r.no, r.wbState, video ? r.vMode : r.sMode, video ? r.sMode : r.vMode };
	}

	void enter(User u, Room r, boolean made) {
		if (u.room != null) leave(u, "");
		boolean first = captain(r) == null;
		u.right = first ? "Captain" : "1".equals(r.autoRight) ? "Speaker" : "General";
		u.aIdx = first ? 1 : u.right.equals("Speaker") ? freeIdx(r, true, 2) : 0;
		u.vIdx = freeIdx(r, false, 1);
		r.m.add(u); u.room = r;
		log("-- " + u.name() + " enters room " + r.no + " as " + u.right);
		if (made) to(u, "SMR", r.no, r.titleB, r.id); else to(u, "SER", r.no, r.titleB, r.id, r.m.size());
		if (r.right != null) to(u, "SCRS", r.no, u.h, r.right);
		if (r.webUrl != null) to(u, (Object[]) sia(r));
		to(u, (Object[]) sws(r));
		to(u, (Object[]) sua(u, "1"));
		for (User m : r.m) if (m != u) { to(u, (Object[]) sua(m, "1")); to(m, (Object[]) sua(u, "0")); }
		if (!r.files.isEmpty()) to(u, "SSFL", r.no, String.join(",", r.files.keySet()));
		pushLobby();
	}

	/** Leaves the room: SOU to the others, the captaincy goes to the named successor or the first one left. */
	void leave(User u, String successor) {
		Room r = u.room;
		if (r == null) return;
		r.m.remove(u); u.room = null; u.upBuf = null;
		log("-- " + u.name() + " leaves room " + r.no);
		toRoom(r, null, "SOU", u.h, u.nameB);
		if (u.right.equals("Captain") && !r.m.isEmpty()) {
			User n = r.m.get(0);
			for (User m : r.m) if (String.valueOf(m.h).equals(successor)) n = m;
			n.right = "Captain"; n.aIdx = 1;
			toRoom(r, null, "SAU", r.no, n.h, n.nameB);
		}
		u.right = "General"; u.aIdx = u.vIdx = 0;
		if (r.m.isEmpty()) { rooms.remove(r.no); log("-- room " + r.no + " closed"); }
		pushLobby();
	}

	void roomList(User u) {
		to(u, "SRS");
		for (Room r : rooms.values()) {
			User c = captain(r);
			to(u, "SRG", r.no, r.titleB, r.m.size(), r.max, r.pass, c == null ? "" : c.nameB, r.comp);
		}
		to(u, "SRE");
	}

	void userList(User u) {
		to(u, "SUS");
		for (User o : users.values()) to(u, "SUG", o.h, o.nameB, o.posB, o.room == null ? "" : "" + o.room.no, o.level, o.webB, o.type);
		to(u, "SUE");
	}

	/**
	 * Users waiting in the lobby get fresh room and user lists whenever those change. Changes within a second
	 * go out as one push: the client drops lists that come while it still shows the previous ones.
	 */
	void pushLobby() {
		if (lobbyDue) return;
		lobbyDue = true;
		timer.schedule(() -> { synchronized (this) {
			lobbyDue = false;
			for (User u : users.values()) if (u.lobby && u.room == null) { roomList(u); userList(u); }
		} }, 1, TimeUnit.SECONDS);
	}

	String[] sia(Room r) { return new String[] { "SIA", "" + r.no, "0", enc("stand-in"), "N1", r.webUrl }; }

	void webShare(String room, String url) {
		Room r = findRoom(room);
		if (r == null) { log("! no room " + room); return; }
		r.webUrl = url; r.wbState = "WEBMAX";
		toRoom(r, null, (Object[]) sia(r));
		toRoom(r, null, (Object[]) sws(r));
	}

	/** A PC presenter (TSockH 0) rotates the room's current page (MDPRT) or scrolls the boards to a page point (WSM). */
	void pcBoard(String cmd, String room, String[] a) {
		Room r = findRoom(room);
		if (r == null || r.cur == null) { log("! no whiteboard page in " + room); return; }
		Page p = r.cur;
		boolean rot = cmd.equals("rotate");
		if (rot) p.f[11] = "" + ((num(p.f[11], 0) + num(a[0], 0)) % 360 + 360) % 360;
		log("-- pc " + (rot ? "MDPRT " : "WSM ") + String.join(" ", a));
		wbRelay(r, null, wbFrame(3, 0, r.no, p.d.id, p.id, (rot ? pk("MDPRT", r.no, 0, p.d.id, p.id, a[0]) : pk("WSM", r.no, 0, 0, a[0], g(a, 1))).getBytes(ISO)));
	}

	/** A PC presenter (TSockH 0) shares an image file as a one-page document (DocType 2), served on MDRPD like an uploaded page. */
	void pcDocument(String room, String path) {
		Room r = findRoom(room);
		byte[] img;
		try (InputStream in = new FileInputStream(path)) { img = in.readAllBytes(); } catch (IOException e) { log("! " + e); return; }
		if (r == null) { log("! no room " + room); return; }
		Doc d = new Doc(); Page p = new Page();
		d.id = r.nextWb++; p.id = r.nextWb++; p.d = d; p.img = img;
		String nameB = enc(new File(path).getName());
		d.f = new String[] { "MDDIB", "" + r.no, "0", "" + d.id, nameB, "1", "2", "0", enc("PC"), nameB, "", "1" };
		p.f = new String[] { "MDPI", "" + r.no, "0", "" + d.id, "" + p.id, nameB, "100", "2", "0", "1", "1", "0", "0" };
		d.pages.add(p); r.docs.add(d);
		log("-- pc document " + new File(path).getName() + " (" + img.length + " bytes)");
		for (User m : r.m) sendDoc(m, r, d);
	}

	// ---------------------------------------------------------------- commands

	void onCmd(User u, String[] f) {
		Room r = u.room;
		User t;
		switch (f[0]) {
			case "CALIVE2": to(u, "SALIVE2", f[1], f[2], f[3]); break;
			case "CLS": u.lobby = true; break;
			case "CRA": roomList(u); break;
			case "CUA": userList(u); break;
			case "CMR": {
				String titleB = g(f, 5);
				if (dec(titleB).isEmpty()) { to(u, "SMN", "0030"); break; }
				if (findRoom(dec(titleB)) != null) { to(u, "SMN", "0017"); break; }
				enter(u, newRoom(titleB, g(f, 4), g(f, 3), g(f, 6), g(f, 7), g(f, 8), g(f, 15)), true);
				break;
			}
			case "CER": {
				int no = num(g(f, 2), -1);
				String titleB = g(f, 3), pass = g(f, 6), id = g(f, 11);
				Room e = no >= 0 ? rooms.get(no) : null;
				if (no >= 0 && e == null) { to(u, "SEN", "0008"); break; }
				if (e == null) for (Room x : rooms.values()) if (id.isEmpty() ? dec(x.titleB).equals(dec(titleB)) : x.id.equals(id)) e = x;
				if (e == null && dec(titleB).isEmpty()) { to(u, "SEN", "0007"); break; }
				if (e == null) e = newRoom(titleB, pass, g(f, 9), g(f, 7), g(f, 14), g(f, 10), id);
				else if (!e.pass.isEmpty() && !e.pass.equals(pass)) { to(u, "SEN", "0009"); break; }
				else if (e.m.size() >= e.max) { to(u, "SEN", "0003"); break; }
				enter(u, e, false);
				break;
			}
			case "COA": leave(u, g(f, 6)); break;
			case "CTS":
				if (r != null && !g(f, 8).isEmpty())
					toRoom(r, null, "STU", r.no, u.h, u.nameB, g(f, 5).matches("[0-9A-Fa-f]{6}") ? f[5] : "000000", g(f, 6), g(f, 7), f[8]);
				break;
			case "CNS":
				t = users.get(num(g(f, 3), -1));
				if (t == null) to(u, "SNN", "0023");
				else if (t.block) to(u, "SNN", "0024");
				else to(t, "SNS", u.h, u.nameB, t.h, g(f, 4), g(f, 5));
				break;
			case "CMP": u.block = "X".equalsIgnoreCase(g(f, 3)); break;
			case "CRR": if (r != null) to(captain(r), "SRR", r.no, u.h, u.nameB); break;
			case "CSCO":
				if (r == null || (t = users.get(num(g(f, 3), -1))) == null || t.room != r) break;
				if (t.right.equals("General")) { t.right = "Speaker"; t.aIdx = freeIdx(r, true, 2); }
				toRoom(r, null, "SSCO", g(f, 1), r.no, t.h, t.nameB, t.aIdx);
				break;
			case "CSCN": if (r != null && (t = users.get(num(g(f, 3), -1))) != null) to(t, "SSCN", g(f, 1), r.no, t.h, t.nameB, "0"); break;
			case "CSCS":
				if (r == null || (t = users.get(num(g(f, 3), -1))) == null || t.room != r) break;
				if (!t.right.equals("Captain")) { t.right = "General"; t.aIdx = 0; }
				toRoom(r, null, "SSCS", g(f, 1), r.no, t.h, t.nameB);
				break;
			case "CAA": {
				if (r == null || (t = users.get(num(g(f, 2), -1))) == null || t.room != r) break;
				User old = captain(r);
				if (old != u) { to(u, "SAN", "0014"); break; }
				if (t != old) { old.right = "General"; old.aIdx = 0; t.right = "Captain"; t.aIdx = 1; }
				toRoom(r, null, "SAU", r.no, t.h, t.nameB);
				if (t != old) toRoom(r, null, "SSCS", g(f, 4), r.no, old.h, old.nameB);
				break;
			}
			case "CBA":
				if (r != null && (t = users.get(num(g(f, 2), -1))) != null) toRoom(r, null, "SBU", r.no, t.h, t.nameB);
				break;
			case "CCRS": if (r != null) { r.right = g(f, 3); toRoom(r, null, "SCRS", r.no, u.h, r.right); } break;
			case "CWS":
				if (r == null) break;
				r.wbState = g(f, 3).isEmpty() ? r.wbState : f[3];
				if (!g(f, 4).isEmpty()) { if (r.wbState.startsWith("VIDEO")) r.vMode = f[4]; else r.sMode = f[4]; }
				if (!r.wbState.startsWith("WEB")) r.webUrl = null;
				toRoom(r, u, (Object[]) sws(r));
				break;
			case "CVA2":
				if (r == null || (t = users.get(num(g(f, 2), -1))) == null) break;
				t.vIdx = num(g(f, 3), t.vIdx);
				toRoom(r, null, "SVA2", r.no, t.h, t.vIdx);
				break;
			case "CAFS": if (r != null) toRoom(r, u, "SAFS", r.no); break;
			case "CRFS": if (r != null) toRoom(r, u, "SRFS", r.no); break;
			case "CDSS": if (r != null) toRoom(r, null, "SDSS", r.no, u.h, u.nameB, g(f, 4)); break;
			case "CMS": // the media a member opens is ready for the whole room (OPENOK); the rest goes to the others
				if (r != null && g(f, 3).equals("OPEN")) toRoom(r, null, "SMS", r.no, u.h, "OPENOK", g(f, 4), g(f, 5));
				else if (r != null) toRoom(r, u, "SMS", r.no, u.h, g(f, 3), g(f, 4), g(f, 5));
				break;
			case "CRCR": if (r != null) to(users.get(num(g(f, 3), -1)), "SRCR", r.no, u.nameB, u.h); break;
			case "CRET": to(users.get(num(g(f, 4), -1)), "SRET", u.nameB, u.h, g(f, 5)); break;
			case "CPC":
				t = users.get(num(g(f, 3), -1));
				if (t == null || t.room != null) to(u, "SPCR", u.h, u.nameB, g(f, 3), g(f, 4), "Cancel");
				else to(t, "SPC", u.h, u.nameB, t.h, t.nameB);
				break;
			case "CPCR": {
				User s = users.get(num(g(f, 1), -1)), v = users.get(num(g(f, 3), -1));
				String code = g(f, 5);
				if (code.equals("MakeRoom")) {
					if (s == null || v == null) break;
					Room n = newRoom(enc(s.name() + " & " + v.name()), "", "2", g(f, 6), "1", g(f, 9), "");
					// both clients start their meeting screen first; the room is entered a moment later
					timer.schedule(() -> { synchronized (this) {
						if (users.containsValue(s)) enter(s, n, true);
						if (users.containsValue(v)) enter(v, n, false);
					} }, 1, TimeUnit.SECONDS);
				} else to(code.equals("SenderCancel") ? v : s, "SPCR", g(f, 1), g(f, 2), g(f, 3), g(f, 4), code);
				break;
			}
			// no telephone or SIP network behind the stand-in: answer with the failures the client handles
			case "CREQCALL": case "CREQDTMF": to(u, "SFAILCALL", "1"); break;
			case "CREQHANG": to(u, "SMCDISCONN", g(f, 2), r == null ? "0" : "" + r.no); break;
			case "CSIP_CONNECT": to(u, "SSIP_ERROR", u.h, r == null ? "0" : "" + r.no, g(f, 3), g(f, 4), "1"); break;
			case "CSIP_DISCONNECT": to(u, "SSIP_ERROR", u.h, r == null ? "0" : "" + r.no, g(f, 3), g(f, 4), "2"); break;
			case "CFUS":
				if (r == null || u.fs == null) { to(u, "SFUN", "0011"); break; }
				u.upNameB = g(f, 3); u.upSize = Math.max(0, num(g(f, 4), 0)); u.upBuf = new ByteArrayOutputStream();
				to(u, "SFUO", r.no, u.nameB, u.upNameB);
				if (u.upSize == 0) uploaded(u);
				break;
			case "CFDS": {
				byte[] file = r == null ? null : r.files.get(g(f, 3));
				if (file == null) to(u, "SFDN", u.nameB, enc("The file does not exist."));
				else to(u, "SFDO", r.no, u.nameB, f[3], file.length);
				break;
			}
			case "CFDTS": {
				byte[] file = r == null ? null : r.files.get(g(f, 3));
				if (file != null && u.fs != null && file.length > 0) { log("-> " + u.h + " file " + dec(f[3]) + " (" + file.length + " bytes)"); u.fs.send(file); }
				break;
			}
			case "DELFLE":
				if (r != null && r.files.remove(g(f, 3)) != null) toRoom(r, null, "DELINFO", g(f, 2), f[3]);
				break;
			case "CUCCMIC": case "CSCM": case "OK": break; // nothing to answer
			default: log("! unhandled " + f[0]);
		}
	}

	// ---------------------------------------------------------------- audio / video

	void avLoop(Conn c, String[] f, boolean video) throws IOException {
		User u = attach(c, f, video ? "VSOK" : "ASOK");
		if (u == null) return;
		int hs = video ? 18 : 16;
		byte[] hd = new byte[hs];
		try { for (int b; (b = c.in.read()) >= 0; ) {
			if (b != 0xF1 && b != 0xF2 && b != 0xF4) continue; // resynchronise on a header code, as the client does
			hd[0] = (byte) b;
			readN(c.in, hd, 1);
			int size = video ? le(hd, 1, 4) : le(hd, 2, 2);
			if (size < 0 || size > (16 << 20)) continue;
			byte[] fr = Arrays.copyOf(hd, hs + size);
			readN(c.in, fr, hs);
			synchronized (this) {
				if (size == 0) { c.send(fr); continue; } // ping: echoed so the sender sees its socket alive
				if (u.room != null) for (User m : u.room.m) {
					Conn d = m == u ? null : video ? m.video : m.audio;
					if (d != null && d.q.size() < 300) d.send(fr);
				}
			}
		} } finally { synchronized (this) { if (u.audio == c) u.audio = null; if (u.video == c) u.video = null; } }
	}

	// ---------------------------------------------------------------- file share

	void fsLoop(Conn c, String[] f) throws IOException {
		User u = attach(c, f, "FSOK");
		if (u == null) return;
		byte[] buf = new byte[8192];
		try { for (int n; (n = c.in.read(buf)) > 0; ) synchronized (this) {
			if (u.upBuf == null) continue;
			u.upBuf.write(buf, 0, Math.min(n, u.upSize - u.upBuf.size()));
			if (u.upBuf.size() >= u.upSize) uploaded(u);
		} } finally { synchronized (this) { if (u.fs == c) u.fs = null; } }
	}

	void uploaded(User u) {
		Room r = u.room;
		byte[] file = u.upBuf.toByteArray();
		u.upBuf = null;
		if (r == null) return;
		r.files.put(u.upNameB, file);
		log("-- " + u.name() + " uploaded " + dec(u.upNameB) + " (" + file.length + " bytes)");
		toRoom(r, u, "SFUI", r.no, u.h, u.nameB, u.upNameB, file.length);
	}

	// ---------------------------------------------------------------- whiteboard

	void wbLoop(Conn c, String[] f) throws IOException {
		User u = attach(c, f, "WSOK");
		if (u == null) return;
		try {
			while (true) {
				byte[] hd = readN(c.in, new byte[36], 0);
				int size = le(hd, 16, 4);
				if (size < 0 || size > (64 << 20)) { log("! whiteboard frame size " + size); break; }
				byte[] fr = readN(c.in, Arrays.copyOf(hd, 36 + size), 36);
				if (le(hd, 0, 4) != 0x5989 || le(hd, 4, 4) != 0xFF03 || size == 0) continue;
				synchronized (this) { if (u.room != null) try { onWb(u, u.room, hd, fr); } catch (Exception e) { log("! whiteboard: " + e); } }
			}
		} finally { synchronized (this) { if (u.wb == c) u.wb = null; } }
	}

	static byte[] wbFrame(int type, int sender, int room, long doc, long page, byte[] body) {
		byte[] fr = new byte[36 + body.length];
		long[] v = { 0x5989, 0xFF03, type, sender, body.length, type == 1 ? 1 : 3, room, doc, page };
		for (int i = 0; i < 9; i++) putLe(fr, i * 4, v[i]);
		System.arraycopy(body, 0, fr, 36, body.length);
		return fr;
	}

	void wbTo(User u, Room r, long doc, long page, Object... f) {
		if (u.wb == null) return;
		log("-> " + u.h + " wb " + f[0]);
		u.wb.send(wbFrame(3, u.h, r.no, doc, page, pk(f).getBytes(ISO)));
	}

	void wbRelay(Room r, User except, byte[] fr) { for (User m : r.m) if (m != except && m.wb != null) m.wb.send(fr); }

	Page page(Room r, long id) { for (Doc d : r.docs) for (Page p : d.pages) if (p.id == id) return p; return null; }
	Doc doc(Room r, long id) { for (Doc d : r.docs) if (d.id == id) return d; return null; }

	String[] mddib(Room r, Doc d) { d.f[5] = "" + d.pages.size(); return d.f; }

	/** A room starts with one blank document of one page, named as the first client asked (MDRADPI). */
	boolean ensurePage(Room r, User u, String docB, String pageB) {
		for (Doc d : r.docs) if (!d.pages.isEmpty()) return false;
		Doc d = new Doc();
		d.id = r.nextWb++;
		String nameB = docB.isEmpty() ? enc("~whiteboard#") : docB;
		d.f = new String[] { "MDDIB", "" + r.no, "" + u.h, "" + d.id, nameB, "1", "1", "" + u.h, "", "", "", "1" };
		Page p = new Page();
		p.id = r.nextWb++; p.d = d;
		p.f = new String[] { "MDPI", "" + r.no, "" + u.h, "" + d.id, "" + p.id, pageB.isEmpty() ? enc("~slide# 001") : pageB, "100", "1", "" + u.h, "1", "0", "0", "0" };
		d.pages.add(p);
		r.docs.add(d);
		r.cur = p; r.curBy = u.h;
		return true;
	}

	void sendDoc(User to, Room r, Doc d) {
		wbTo(to, r, d.id, 0, (Object[]) mddib(r, d));
		for (Page p : d.pages) wbTo(to, r, d.id, p.id, (Object[]) p.f);
		wbTo(to, r, d.id, 0, "MDDIE", r.no, to.h, d.id, d.f[4], "0", "1");
	}

	/** After a deletion: keep a current page (a fresh blank document if nothing is left) and tell everyone. */
	void fixCurrent(Room r, User u) {
		if (r.cur != null && page(r, r.cur.id) != null) return;
		if (ensurePage(r, u, "", "")) for (User m : r.m) sendDoc(m, r, r.docs.get(r.docs.size() - 1));
		for (Doc d : r.docs) if (!d.pages.isEmpty()) { r.cur = d.pages.get(0); break; }
		r.curBy = u.h;
		for (User m : r.m) wbTo(m, r, r.cur.d.id, r.cur.id, "MDRCCDP", r.no, u.h, r.cur.d.id, r.cur.id, "100");
	}

	void onWb(User u, Room r, byte[] hd, byte[] fr) {
		int type = le(hd, 8, 4);
		long hPage = le(hd, 32, 4) & 0xFFFFFFFFL;
		if (type == 1) { // uploaded page image, served later on MDRPD
			Page p = page(r, hPage);
			log("<- " + u.h + " wb image page " + hPage + " (" + (fr.length - 36) + " bytes)");
			if (p != null) p.img = Arrays.copyOfRange(fr, 36, fr.length);
			return;
		}
		if (type != 3) return;
		String[] f = new String(fr, 36, fr.length - 37, ISO).split(B, -1);
		log("<- " + u.h + " wb " + f[0]);
		long docId = num(g(f, 3), 0), pageId = num(g(f, 4), 0);
		Page p;
		Doc d;
		switch (f[0]) {
			case "MDRADPI": {
				ensurePage(r, u, g(f, 3), g(f, 4));
				int total = 0;
				for (Doc x : r.docs) total += x.pages.size();
				wbTo(u, r, 0, 0, "MDADPS", total);
				for (Doc x : r.docs) sendDoc(u, r, x);
				wbTo(u, r, 0, 0, "MDADPE");
				break;
			}
			case "MDRCDP":
				if (r.cur != null) wbTo(u, r, r.cur.d.id, r.cur.id, "MDRCCDP", r.no, r.curBy, r.cur.d.id, r.cur.id, "100");
				break;
			case "MDRCCDP":
				if ((p = page(r, pageId)) == null) { wbTo(u, r, docId, pageId, "MDUPYET", r.no, u.h); break; }
				r.cur = p; r.curBy = u.h;
				for (User m : r.m) wbTo(m, r, p.d.id, p.id, "MDRCCDP", r.no, u.h, p.d.id, p.id, "100");
				break;
			case "MDRWBD":
				p = page(r, pageId);
				if (p == null || p.draws.isEmpty()) { wbTo(u, r, docId, pageId, "MDNPWD", r.no, u.h, docId, pageId); break; }
				wbTo(u, r, docId, pageId, "MDWRDB", u.h, "100");
				for (byte[] x : p.draws) u.wb.send(x);
				wbTo(u, r, docId, pageId, "MDWRDE", u.h, "100");
				break;
			case "MDRPD":
				p = page(r, pageId);
				if (p == null || p.img == null) { wbTo(u, r, docId, pageId, "MDNPD", r.no, u.h, docId, pageId); break; }
				log("-> " + u.h + " wb image page " + pageId);
				u.wb.send(wbFrame(1, p.f[8].isEmpty() ? u.h : num(p.f[8], u.h), r.no, docId, pageId, p.img));
				break;
			case "MDDIB":
				if (doc(r, docId) == null) {
					d = new Doc(); d.id = docId; d.f = Arrays.copyOf(f, 12);
					for (int i = 0; i < 12; i++) if (d.f[i] == null || (i == 11 && d.f[i].isEmpty())) d.f[i] = i == 11 ? "1" : "";
					r.docs.add(d);
				}
				wbRelay(r, u, fr);
				break;
			case "MDPI":
				if ((d = doc(r, docId)) == null) {
					d = new Doc(); d.id = docId;
					d.f = new String[] { "MDDIB", "" + r.no, "" + u.h, "" + docId, enc("~whiteboard#"), "1", "1", "" + u.h, "", "", "", "1" };
					r.docs.add(d);
				}
				if (page(r, pageId) == null && f.length >= 13) { p = new Page(); p.id = pageId; p.d = d; p.f = Arrays.copyOf(f, 13); d.pages.add(p); }
				wbRelay(r, null, fr);
				break;
			case "MDDDI":
				r.docs.remove(doc(r, docId));
				wbRelay(r, null, fr);
				fixCurrent(r, u);
				break;
			case "MDDPI":
				if ((p = page(r, pageId)) != null) p.d.pages.remove(p);
				wbRelay(r, null, fr);
				fixCurrent(r, u);
				break;
			case "MDPRT":
				if ((p = page(r, pageId)) != null) p.f[11] = "" + ((num(p.f[11], 0) + num(g(f, 5), 0)) % 360 + 360) % 360;
				wbRelay(r, u, fr);
				break;
			case "MDRDN": if ((d = doc(r, docId)) != null && !g(f, 4).isEmpty()) d.f[4] = f[4]; wbRelay(r, null, fr); break;
			case "MDRPN": if ((p = page(r, pageId)) != null && !g(f, 5).isEmpty()) p.f[5] = f[5]; wbRelay(r, null, fr); break;
			case "MDUOK": wbRelay(r, null, fr); break;
			case "WINIT": if ((p = page(r, hPage)) != null) p.draws.clear(); wbRelay(r, u, fr); break;
			case "WHP": case "WSM": case "WZOOM": case "MDDIE": case "MPUOK": wbRelay(r, u, fr); break;
			default: // drawings (WMT, WLT, WLINE, WRTG, WCCL, WTD, WET, WUNDO, ...) are kept for latecomers
				if (f[0].startsWith("W") && (p = page(r, hPage)) != null) p.draws.add(fr);
				wbRelay(r, u, fr);
		}
	}

	// ---------------------------------------------------------------- desktop share

	static byte[] dsText(int ch, String text) {
		byte[] t = text.getBytes(ISO), fr = new byte[DS_HDR + t.length];
		putLe(fr, 0, 0xFF12); fr[4] = 7; fr[6] = 1; putLe(fr, 8, ch); putLe(fr, 12, t.length);
		System.arraycopy(t, 0, fr, DS_HDR, t.length);
		return fr;
	}

	void dsTo(Conn from, int type, byte[] fr) { for (Conn c : ds) if (c != from && c.ch == from.ch && (type == 0 || c.type == type)) c.send(fr); }

	void dsLoop(Conn c) throws IOException {
		try {
			while (true) {
				byte[] hd = readN(c.in, new byte[DS_HDR], 0);
				int size = le(hd, 12, 4);
				if (le(hd, 0, 4) != 0xFF12 || size < 0 || size > (64 << 20)) { log("! desktop share header"); break; }
				byte[] fr = readN(c.in, Arrays.copyOf(hd, DS_HDR + size), DS_HDR);
				synchronized (this) { onDs(c, hd[4], fr); }
			}
		} finally { synchronized (this) {
			ds.remove(c);
			if (c.type == 1) dsTo(c, 2, dsText(c.ch, pk("SEXIT", c.dsH)));
		} }
	}

	void onDs(Conn c, int cmd, byte[] fr) {
		switch (cmd) {
			case 1: // MYINFO: channel and user type (1 sharer, 2 viewer)
				c.ch = le(fr, 8, 4); c.type = fr[5]; c.dsH = nextDs++;
				if (!ds.contains(c)) ds.add(c);
				log("<- ds " + c.dsH + " MYINFO channel " + c.ch + (c.type == 1 ? " sharer" : " viewer"));
				c.send(dsText(c.ch, pk("SOK", c.dsH)));
				if (c.type == 2) dsTo(c, 1, dsText(c.ch, pk("SNEWUSER", c.dsH)));
				break;
			case 2: dsTo(c, 2, fr); break; // images to the viewers
			case 3: case 4: case 6: // mouse and keyboard to the sharer, its cursor to the viewers
				log("<- ds " + c.dsH + (cmd == 3 ? " mouse " : cmd == 4 ? " key " : " cursor ") + le(fr, 16, 4) + "," + le(fr, 20, 4) + " state " + fr[24]);
				dsTo(c, cmd == 6 ? 2 : 1, fr);
				break;
			case 7: {
				String[] f = new String(fr, DS_HDR, Math.max(0, fr.length - DS_HDR - 1), ISO).split(B, -1);
				log("<- ds " + c.dsH + " " + f[0]);
				if (f[0].equals("CRR")) dsTo(c, 1, dsText(c.ch, pk("SRR", g(f, 1), g(f, 2))));
				else if (f[0].equals("CRRR")) { // the answer goes to the viewers and back to the sharer
					byte[] t = dsText(c.ch, pk("SRRR", g(f, 1), g(f, 2), g(f, 3)));
					dsTo(c, 2, t);
					c.send(t);
				}
				else if (f[0].equals("CRRL")) dsTo(c, 0, dsText(c.ch, pk("SRRL", g(f, 1), g(f, 2))));
				else if (f[0].equals("CARRL")) dsTo(c, 2, dsText(c.ch, pk("SARRL", g(f, 1), g(f, 2))));
				else if (f[0].equals("CEXIT")) dsTo(c, 2, dsText(c.ch, pk("SEXIT", g(f, 2))));
				break;
			}
		}
	}

	// ---------------------------------------------------------------- launch URI

	/**
	 * videooffice://launch?Key=val/Key=val...; each value is escaped, then Base64 (StartupParam.splitParamsToKeyValue).
	 * ServerInfoURL is the address of the easy-login service (svc: its path) the launch comes from; Roomid is
	 * the room's ID (roomId).
	 */
	static String launchUri(String name, String room, int cp, int dp, int hp, String svc, String... extra) {
		String web = "http://127.0.0.1:" + hp;
		String[] kv = { "ServerInfoURL", web + svc + "/", "UserName", name, "Webid", name, "Roomtitle", room, "Roomid", room.isEmpty() ? "" : roomId(room), "RunMethod", room.isEmpty() ? "voffice" : "direct",
				"VOServerIP", "127.0.0.1", "VOServerPort", "" + cp, "AppSharePort", "" + dp, "ProductVersion", "6.8.4",
				"CompanyIndex", "0", "Userlevel", "1", "MaxPerson", "50", "AutoRight", "1", "AudioCount", "16", "DefaultVideoModeEx", "M4",
				"MobileLanguageURL", web, "SIPDeviceListURL", web + "/sip", "UseSIPCall", "true", "InviteVisible", "true", "InviteUrl", web + "/invite",
				"UseVideoSharing", "true", "UseWhiteboardSharing", "true", "UseWebSharing", "true", "UseMediaSharing", "true",
				"UseFileSharing", "true", "UseDesktopShare", "true", "UseMessage", "true" };
		StringBuilder sb = new StringBuilder("videooffice://launch?");
		for (int i = 0; i < kv.length; i += 2)
			if (!kv[i + 1].isEmpty()) sb.append(i > 0 ? "/" : "").append(kv[i]).append('=').append(val(kv[i + 1]));
		for (String e : extra) sb.append('/').append(e, 0, e.indexOf('=') + 1).append(val(e.substring(e.indexOf('=') + 1)));
		return sb.toString();
	}

	/**
	 * Base64 of the escaped value. '/' would split the URI's path and '+' is unsafe in URLs, so among the
	 * equivalent escapings (a letter or digit as itself or as %XX, hex digits in either case) one whose Base64
	 * has neither is picked.
	 */
	static String val(String v) {
		List<String[]> alt = new ArrayList<>();
		for (char ch : v.toCharArray()) {
			String p = ch < 256 ? "%" : "%u", hx = String.format(ch < 256 ? "%02x" : "%04x", (int) ch);
			List<String> l = new ArrayList<>();
			if (ch < 128 && Character.isLetterOrDigit(ch)) l.add("" + ch);
			l.add(p + hx);
			if (!hx.equals(hx.toUpperCase())) l.add(p + hx.toUpperCase());
			alt.add(l.toArray(new String[0]));
		}
		StringBuilder sb = new StringBuilder();
		if (!pick(alt, 0, sb)) throw new IllegalStateException("no URI-safe encoding for " + v);
		return Base64.getEncoder().encodeToString(sb.toString().getBytes(ISO));
	}

	static boolean pick(List<String[]> alt, int i, StringBuilder sb) {
		if (i == alt.size()) return safe(sb, sb.length());
		int n = sb.length();
		for (String s : alt.get(i)) {
			sb.append(s);
			if (safe(sb, sb.length() / 3 * 3) && pick(alt, i + 1, sb)) return true;
			sb.setLength(n);
		}
		return false;
	}

	static boolean safe(StringBuilder sb, int n) {
		String e = Base64.getEncoder().encodeToString(sb.substring(0, n).getBytes(ISO));
		return e.indexOf('/') < 0 && e.indexOf('+') < 0;
	}

	// ---------------------------------------------------------------- HTTP

	static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), UTF8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(s.substring(0, i), UTF8), URLDecoder.decode(s.substring(i + 1), UTF8));
		}
		return m;
	}

	static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body style=\"font-family:sans-serif;margin:16px\"><h2>" + title + "</h2>" + body + "</body></html>";
	}

	/** The easy-login services, each at its own address (path): path, caption (DEFAULT and ENG, KOR), button colours. */
	static final String[][] SERVICES = { { "", "Stand-in meeting", "대체 회의", "#1565C0", "#0D47A1" },
			{ "/training", "Stand-in training", "대체 교육", "#2E7D32", "#1B5E20" } };

	static String[] service(String path) {
		for (String[] s : SERVICES) if (s[0].equals(path)) return s;
		return null;
	}

	String loginPage(String[] svc, String msg) {
		return page("Sign in", "<p>" + html(svc[1]) + "</p>" + (msg.isEmpty() ? "" : "<p style=\"color:#c00\">" + html(msg) + "</p>")
				+ "<form method=\"post\" action=\"signin\"><p>ID<br><input name=\"id\"></p>"
				+ "<p>Meeting room (empty: lobby)<br><input name=\"room\"></p><p><input type=\"submit\" value=\"Sign in\"></p></form>");
	}

	static final String[][] STRINGS = {
			{ "en", "Yes", "No", "Confirmation", "Information", "Alert", "Connecting to the server…", " has joined the meeting.", "Lobby", "Exit", "Settings" },
			{ "ko", "예", "아니오", "확인", "알림", "경고", "서버에 접속하는 중…", "님이 회의에 참가했습니다.", "로비", "종료", "설정" },
			{ "ja", "はい", "いいえ", "確認", "お知らせ", "警告", "サーバーに接続しています…", "さんが会議に参加しました。", "ロビー", "終了", "設定" },
			{ "zh", "是", "否", "确认", "信息", "警告", "正在连接服务器…", "加入了会议。", "大厅", "退出", "设置" },
			{ "zhTW", "是", "否", "確認", "資訊", "警告", "正在連線伺服器…", "加入了會議。", "大廳", "退出", "設定" } };
	static final String[] STRING_NAMES = { "select_yes", "select_no", "MLMSG_CONFIRMATION", "MLMSG_INFORMATION", "err_msg_alarm",
			"msg_server_connect_wait", "entrance_message", "MLMSG_240", "exit", "setting" };
	static final byte[] ICON = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M/wHwAEBgIApD5fRAAAAABJRU5ErkJggg==");

	void web(HttpExchange ex) throws IOException {
		String p = ex.getRequestURI().getPath(), web = "http://127.0.0.1:" + httpPort, h = "text/html; charset=utf-8";
		Map<String, String> q = params(ex);
		log("<- http " + ex.getRequestMethod() + " " + p);
		int api = p.indexOf("/_api/get_server_info");
		String[] svc = service(api >= 0 ? p.substring(0, api) : p.substring(0, Math.max(0, p.lastIndexOf('/'))));
		if (api >= 0 && svc == null) {
			reply(ex, 200, "application/json; charset=utf-8", ("{\"ResultCode\":\"1\",\"ErrorMSG\":\"No service at " + p.substring(0, api + 1) + "\"}").getBytes(UTF8));
		} else if (api >= 0) {
			reply(ex, 200, "application/json; charset=utf-8", ("{\"ResultCode\":\"0\",\"ErrorMSG\":\"\",\"ButtonCaption\":{\"DEFAULT\":\"" + svc[1] + "\",\"ENG\":\"" + svc[1]
					+ "\",\"KOR\":\"" + svc[2] + "\",\"JPN\":\"\",\"CHN\":\"\",\"TWN\":\"\",\"THA\":\"\",\"VNM\":\"\"},\"ServiceDomain\":\"" + web + svc[0] + "/login\",\"ButtonTextColor\":\"#FFFFFF\","
					+ "\"ButtonBackColor\":\"" + svc[3] + "\",\"ButtonOverColor\":\"" + svc[4] + "\"}").getBytes(UTF8));
		} else if (svc != null && p.endsWith("/login")) {
			reply(ex, 200, h, loginPage(svc, "").getBytes(UTF8));
		} else if (svc != null && p.endsWith("/signin")) {
			String id = q.getOrDefault("id", "").trim(), room = q.getOrDefault("room", "").trim();
			if (id.isEmpty()) { reply(ex, 200, h, loginPage(svc, "Please enter your ID.").getBytes(UTF8)); return; }
			String uri = launchUri(id, room, cmdPort, dsPort, httpPort, svc[0]);
			log("-> http 302 launch " + id + (room.isEmpty() ? " (lobby)" : " room " + room));
			ex.getResponseHeaders().set("Location", uri);
			reply(ex, 302, h, page("Signed in", "<a href=\"" + html(uri) + "\">Start the meeting</a>").getBytes(UTF8));
		} else if (p.equals("/channel")) {
			reply(ex, 200, "application/json", ("{\"success\":\"true\",\"channel_name\":\"Stand-in meeting\",\"channel_icon\":\"" + web
					+ "/icon.png\",\"channel_web\":\"" + web + "/login\"}").getBytes(UTF8));
		} else if (p.equals("/icon.png")) {
			reply(ex, 200, "image/png", ICON);
		} else if (p.matches("/strings_\\w+\\.xml")) {
			String lang = p.substring(9, p.length() - 4);
			for (String[] s : STRINGS) if (s[0].equals(lang)) {
				StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
				for (int i = 0; i < STRING_NAMES.length; i++) x.append("<string name=\"").append(STRING_NAMES[i]).append("\">").append(s[i + 1]).append("</string>\n");
				reply(ex, 200, "text/xml; charset=utf-8", x.append("</resources>\n").toString().getBytes(UTF8));
				return;
			}
			reply(ex, 404, "text/plain", "no strings for this language".getBytes(UTF8));
		} else if (p.equals("/sip")) {
			StringBuilder b = new StringBuilder("<p>SIP devices for " + html(dec(q.getOrDefault("EncodedUserID", ""))) + "</p><ul>");
			for (String[] d : new String[][] { { "Meeting room A", "1001@127.0.0.1" }, { "Meeting room B", "1002@127.0.0.1" }, { "Lecture hall", "2001@127.0.0.1" } })
				b.append("<li><a href=\"address_info:").append(d[1]).append("\">").append(d[0]).append(" (").append(d[1]).append(")</a></li>");
			reply(ex, 200, h, page("SIP devices", b.append("</ul>").toString()).getBytes(UTF8));
		} else if (p.equals("/invite")) {
			String roomId = q.getOrDefault("roomid", ""), name = q.getOrDefault("name", "").trim(), title = null;
			synchronized (this) { for (Room r : rooms.values()) if (r.id.equals(roomId)) title = dec(r.titleB); }
			StringBuilder b = new StringBuilder();
			if (title == null) b.append("<p>The meeting is not open.</p>");
			else {
				b.append("<p>Meeting: ").append(html(title)).append(" (invited by ").append(html(dec(q.getOrDefault("userid", "")))).append(")</p>");
				if (!name.isEmpty()) b.append("<p>Send this link to ").append(html(name)).append(":<br><a href=\"").append(html(launchUri(name, title, cmdPort, dsPort, httpPort, "")))
						.append("\">").append(html(launchUri(name, title, cmdPort, dsPort, httpPort, ""))).append("</a></p>");
				b.append("<form method=\"get\" action=\"/invite\"><input type=\"hidden\" name=\"roomid\" value=\"").append(html(roomId))
						.append("\"><input type=\"hidden\" name=\"userid\" value=\"").append(html(q.getOrDefault("userid", "")))
						.append("\"><p>Name of the guest<br><input name=\"name\"></p><p><input type=\"submit\" value=\"Invite\"></p></form>");
			}
			reply(ex, 200, h, page("Invite", b.toString()).getBytes(UTF8));
		} else {
			reply(ex, 404, "text/plain", "not found".getBytes(UTF8));
		}
	}
}
