/*
 * Stand-in for the pager transmitter on the shop's network, which can't be had here. It announces
 * itself to the app's discovery port, answers the app's paging protocol on TCP, and prints each
 * page request, as ../shared/SERVER.md describes. Start it with:
 * mvn test-compile exec:java@transmitter
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PagerTransmitter {

	static final int PAGING_PORT = 3700;
	static final int DISCOVERY_REPLY_PORT = 3701;
	private static final Pattern PAGE_REQUEST = Pattern.compile(
			"<Pager [^>]*\\sID=\"([^\"]*)\"[^>]*\\sCapCode=\"([^\"]*)\"[^>]*/><Message>(.*)</Message>");

	/** A page request as the transmitter got it. */
	public static class Page {
		public final String pager;
		public final String capCode;
		public final String message;

		Page(String pager, String capCode, String message) {
			this.pager = pager;
			this.capCode = capCode;
			this.message = message;
		}
	}

	private final InetAddress discoveryAddress;
	private final List<Page> pages = Collections.synchronizedList(new ArrayList<>());
	private final ServerSocket server;
	private volatile boolean running = true;

	public PagerTransmitter(String discoveryAddress) throws IOException {
		this.discoveryAddress = InetAddress.getByName(discoveryAddress);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(PAGING_PORT));
	}

	public static void main(String[] args) throws IOException {
		String address = args.length > 0 ? args[0] : "127.0.0.1";
		new PagerTransmitter(address).start();
		System.out.println("Pager transmitter on TCP " + PAGING_PORT + ", announcing to " + address + ":" + DISCOVERY_REPLY_PORT);
	}

	public PagerTransmitter start() {
		new Thread(this::announce, "transmitter-announce").start();
		new Thread(this::serve, "transmitter-paging").start();
		return this;
	}

	public void stop() throws IOException {
		running = false;
		server.close();
	}

	/** The page requests received so far. */
	public List<Page> pages() {
		synchronized (pages) {
			return new ArrayList<>(pages);
		}
	}

	/** The app holds the discovery port itself, so the transmitter makes itself known every 2 s. */
	private void announce() {
		byte[] data = "_lrsn-iqueue.tcp transmitter".getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			while (running) {
				socket.send(new DatagramPacket(data, data.length, discoveryAddress, DISCOVERY_REPLY_PORT));
				Thread.sleep(2000);
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("Transmitter announcements stopped: " + e);
		}
	}

	private void serve() {
		while (running) {
			try (Socket client = server.accept()) {
				converse(client);
			} catch (IOException e) {
				if (running) {
					System.out.println("Transmitter connection failed: " + e);
				}
			}
		}
	}

	/**
	 * The app sends "LRS" with no line end, then a login line, then one line per page request; each
	 * gets a line back, and a page request two at once.
	 */
	private void converse(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		OutputStream out = client.getOutputStream();
		byte[] greeting = in.readNBytes(3);
		if (!"LRS".equals(new String(greeting, StandardCharsets.UTF_8))) {
			return;
		}
		reply(out, "<Hello />");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("<Login")) {
				reply(out, "<LoginReply result=\"OK\" />");
				continue;
			}
			Matcher matcher = PAGE_REQUEST.matcher(line);
			if (matcher.find()) {
				Page page = new Page(matcher.group(1), matcher.group(2), matcher.group(3));
				pages.add(page);
				System.out.println("PAGE pager=" + page.pager + " capcode=" + page.capCode + " message=" + page.message);
				// Both replies go out together, in one packet.
				reply(out, "<PageReply result=\"Queued\" />\r\n<PageReply result=\"Sent\" />");
			}
		}
	}

	private static void reply(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
