package gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the pager gateway, a server that can't be had here. Written from what the
 * project's UCP code sends and expects: operation 60 logs a user in, operation 01 delivers a
 * pager message, and every reply is a frame that ch.std.parser.ucp.UCPParser reads.
 * Start: java stubs/gateway/UcpGateway.java PORT USER:PASSWORD [USER:PASSWORD ...]
 * It listens on localhost only, one thread a client, several frames a connection.
 */
public class UcpGateway {

	private static final String GSM_ALPHABET = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u001bÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
			+ "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
	private static final String GSM_EXTENSION = "\f^{}\\[~]|€";
	private static final byte[] GSM_EXTENSION_CODES = {0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65};
	private static final Map<String, String> ERROR_TEXTS = Map.of("01", "Checksum Failure", "02", "Syntax Error",
			"03", "Unsupported Operation", "04", "No Permission for Operation", "06", "Invalid Call Number",
			"07", "Authentication Failure");

	/** each delivered message as its printed line, "delivered to NUMBER[,LEGI]: TEXT" */
	public final List<String> delivered = new CopyOnWriteArrayList<>();

	private final ServerSocket serverSocket;
	private final Map<String, String> users;

	public UcpGateway(int port, Map<String, String> users) throws IOException {
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.users = users;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public UcpGateway start() {
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket client = serverSocket.accept();
					Thread worker = new Thread(() -> serve(client));
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket client) {
		boolean loggedIn = false;
		try (Socket socket = client) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String frame;
			while ((frame = readFrame(in)) != null) {
				String[] fields = frame.split("/", -1);
				String trn = fields[0].length() == 2 ? fields[0] : "00";
				String ot = fields.length > 3 && fields[3].length() == 2 ? fields[3] : "00";
				String reply;
				int lastSeparator = frame.lastIndexOf('/');
				if (fields.length < 6 || !fields[1].equals(String.format("%05d", frame.length())) || !"O".equals(fields[2])) {
					reply = nack(trn, ot, "02");
				} else if (!fields[fields.length - 1].equals(checksum(frame.substring(0, lastSeparator + 1)))) {
					reply = nack(trn, ot, "01");
				} else if ("60".equals(ot)) {
					loggedIn = fields.length > 8 && fields[4].length() > 0 && users.containsKey(fields[4])
							&& users.get(fields[4]).equals(new String(fromHex(fields[8]), StandardCharsets.UTF_8));
					reply = loggedIn ? ack(trn, ot) : nack(trn, ot, "07");
				} else if ("01".equals(ot)) {
					reply = deliver(trn, fields, loggedIn);
				} else {
					reply = nack(trn, ot, "03");
				}
				out.write(reply.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("gateway: connection ended, " + e);
		}
	}

	private String deliver(String trn, String[] fields, boolean loggedIn) {
		if (!loggedIn) {
			return nack(trn, "01", "04");
		}
		String number = fields[4];
		if (fields.length < 9 || !number.split(",", -1)[0].matches("[0-9]+")) {
			return nack(trn, "01", "06");
		}
		String text;
		if ("2".equals(fields[7])) {
			text = fields[8].replace('C', ' ').replace('D', '-').replace('B', 'U').replace('E', '[').replace('F', ']');
		} else if ("3".equals(fields[7])) {
			text = fromGsm(fromHex(fields[8]));
		} else {
			return nack(trn, "01", "02");
		}
		String line = "delivered to " + number + ": " + text;
		System.out.println(line);
		delivered.add(line);
		return ack(trn, "01");
	}

	/** the text between STX and ETX, or null at the end of the stream */
	private static String readFrame(InputStream in) throws IOException {
		int c;
		do {
			c = in.read();
			if (c < 0) return null;
		} while (c != 0x02);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		while ((c = in.read()) != 0x03) {
			if (c < 0) return null;
			bytes.write(c);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static String ack(String trn, String ot) {
		return frame(trn, ot, "A/OK/");
	}

	private static String nack(String trn, String ot, String errorCode) {
		return frame(trn, ot, "N/" + errorCode + "/" + ERROR_TEXTS.get(errorCode) + "/");
	}

	private static String frame(String trn, String ot, String data) {
		String head = trn + "/%05d/R/" + ot + "/" + data;
		String body = String.format(head, head.length() - 4 + 5 + 2);
		return "\u0002" + body + checksum(body) + "\u0003";
	}

	private static String checksum(String text) {
		int sum = 0;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			sum += b;
		}
		return String.format("%02X", sum & 0xFF);
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String fromGsm(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0x1B && i + 1 < bytes.length) {
				int extension = new String(GSM_EXTENSION_CODES, StandardCharsets.ISO_8859_1).indexOf(bytes[++i]);
				text.append(extension >= 0 ? GSM_EXTENSION.charAt(extension) : '?');
			} else {
				text.append(GSM_ALPHABET.charAt(bytes[i] & 0x7F));
			}
		}
		return text.toString();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		Map<String, String> users = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] user = args[i].split(":", 2);
			users.put(user[0], user[1]);
		}
		UcpGateway gateway = new UcpGateway(Integer.parseInt(args[0]), users).start();
		System.out.println("gateway: listening on localhost:" + gateway.getPort());
		// its threads are daemons: the main thread keeps the program running until it is stopped
		Thread.currentThread().join();
	}
}
