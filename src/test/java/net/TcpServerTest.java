/*
 * Tests the input server end to end. Each test starts a server on a fresh loopback port, runs it
 * on a daemon thread, and records its events in a queue. Commands go out as single lines over new
 * connections, and results are read back from the queue with a five-second wait. Because the
 * server thread starts asynchronously, send retries until the server is listening.
 */
package net;

import static org.junit.Assert.*;

import events.CmdEvent;
import events.CmdEventListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs a real TcpServer on a free loopback port and sends it commands over sockets.
 */
public class TcpServerTest {

	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final BlockingQueue<CmdEvent> events = new LinkedBlockingQueue<CmdEvent>();
	private final CmdEventListener recorder = events::add;
	private TcpServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind it.
		try (ServerSocket free = new ServerSocket(0, 1, loopback)) {
			port = free.getLocalPort();
		}
		server = new TcpServer(port);
		server.addListener(recorder);
		Thread thread = new Thread(server);
		// A daemon thread does not keep the JVM alive after the tests end.
		thread.setDaemon(true);
		thread.start();
	}

	/** Sends one line, or none when line is null, retrying while the server starts */
	private void send(String line) throws Exception {
		// At most 251 attempts, 20 ms apart, give the server about five seconds to start
		// listening; the last failure is rethrown.
		for (int tries = 0;; tries++) {
			try (Socket socket = new Socket(loopback, port)) {
				if (line != null)
					socket.getOutputStream().write((line + "\n").getBytes());
				return;
			} catch (ConnectException ex) {
				if (tries == 250)
					throw ex;
				Thread.sleep(20);
			}
		}
	}

	private static String next(BlockingQueue<CmdEvent> queue) throws Exception {
		CmdEvent e = queue.poll(5, TimeUnit.SECONDS);
		// Returns null on timeout, so a missing event fails the assertEquals instead of throwing.
		return e == null ? null : e.getType().name();
	}

	@Test
	public void eachCommandArrivesAsItsType() throws Exception {
		// Each pair is the line sent and the type name expected; plain ROTATE is expected to
		// arrive as ROTATE_CLOCKWISE.
		String[][] cases = { { "MOVE", "MOVE" }, { "ROTATE", "ROTATE_CLOCKWISE" },
				{ "ROTATE_COUNTER_CLOCKWISE", "ROTATE_COUNTER_CLOCKWISE" }, { "JUMP", "JUMP" },
				{ "SHOOT", "SHOOT" } };
		for (String[] c : cases) {
			send(c[0]);
			assertEquals(c[1], next(events));
		}
		send("LOAD level1");
		CmdEvent load = events.poll(5, TimeUnit.SECONDS);
		assertEquals(CmdEvent.Type.LOAD_MAP, load.getType());
		assertArrayEquals(new String[] { "level1" }, load.getParam());
	}

	@Test
	public void unknownAndEmptyConnectionsFireNothing() throws Exception {
		send("move");
		send(null);
		send("JUMP");
		// Connections are served in order, so anything fired before JUMP would come first.
		assertEquals("JUMP", next(events));
	}

	@Test
	public void removedListenerGetsNoMore() throws Exception {
		BlockingQueue<CmdEvent> other = new LinkedBlockingQueue<CmdEvent>();
		server.addListener(other::add);
		send("MOVE");
		assertEquals("MOVE", next(events));
		assertEquals("MOVE", next(other));
		server.removeListener(recorder);
		send("SHOOT");
		assertEquals("SHOOT", next(other));
		// The recorder came first in the list, so it would have had the event by now.
		assertNull(events.poll());
	}

	@Test(timeout = 10000)
	public void portInUseIsReported() throws Exception {
		// An empty connection waits until the first server holds the port, so the second one must
		// find it taken.
		send(null);
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured));
		try {
			new TcpServer(port).run();
		} finally {
			System.setErr(err);
		}
		assertTrue(captured.toString().startsWith("Failed to start the GUI server!"));
	}
}
