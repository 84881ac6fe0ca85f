package com.selvevo.VideoOffice;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs the stand-in conference server (stubs/server) for a test, on free ports, and keeps its log. */
public final class StandIn implements Closeable {
	public final int cmdPort = freePort(), dsPort = freePort(), httpPort = freePort();
	public final List<String> log = new CopyOnWriteArrayList<>();
	private final Process m_Process;

	public StandIn() throws IOException {
		m_Process = new ProcessBuilder("java", "stubs/server/StandInServer.java", "" + cmdPort, "" + dsPort, "" + httpPort)
				.redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(m_Process.getInputStream()));
		// Lines before "ready" are kept in log too; if the process ends first, readLine gives null
		// and the constructor returns anyway.
		for (String l; (l = in.readLine()) != null && !l.contains("ready"); ) log.add(l);
		Thread t = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null; ) log.add(l);
			} catch (IOException e) { }
		});
		t.setDaemon(true);
		t.start();
	}

	/** The launch URI for a user; an empty room gives the lobby; extra: more launch parameters, Key=Value. */
	public String uri(String name, String room, String... extra) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("java", "stubs/server/StandInServer.java", "uri", name, room, "" + cmdPort, "" + dsPort, "" + httpPort));
		cmd.addAll(List.of(extra));
		Process p = new ProcessBuilder(cmd).start();
		String uri = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		p.waitFor();
		return uri;
	}

	/** Sends a line to the server's standard input (e.g. "webshare room1 http://..."). */
	public void input(String line) throws IOException {
		m_Process.getOutputStream().write((line + "\n").getBytes());
		m_Process.getOutputStream().flush();
	}

	@Override
	public void close() {
		m_Process.destroyForcibly();
	}

	private static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
