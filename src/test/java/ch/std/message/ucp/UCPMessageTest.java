package ch.std.message.ucp;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.std.client.ClientException;
import ch.std.client.ucp.UCPClient;
import ch.std.parser.ucp.UCPParserException;
import ch.std.session.ucp.UCPSession;
import gateway.UcpGateway;

import org.junit.Before;
import org.junit.Test;

import java.io.EOFException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UCPMessageTest {

	@Before
	public void setUpContext() {
		AppContext.setContext(new AppContext());
	}

	private static UCPMessage pager(String number, String legi, String styp, String text) {
		MapBean data = new MapBean();
		data.setAttribute("number", number);
		data.setAttribute("legi", legi);
		data.setAttribute("styp", styp);
		data.setAttribute("message", text);
		UCPMessage message = new UCPPagerMessage();
		message.setData(data);
		message.setSession(new UCPSession("", 0));
		return message;
	}

	/** the two hex digits of the low byte of the sum of the frame's bytes up to its last '/' */
	private static String checksum(String frame) {
		int sum = 0;
		for (byte b : frame.substring(1, frame.lastIndexOf('/') + 1).getBytes(StandardCharsets.UTF_8)) {
			sum += b;
		}
		return String.format("%02X", sum & 0xFF);
	}

	@Test
	public void aRenderedFrameCarriesLengthTransactionNumberChecksumAndGsmHex() throws Exception {
		UCPMessage message = pager("0740001", "1234", "3", "$5 off @home");
		String frame = message.toStringWithException();

		assertTrue(frame.startsWith("\u000201/00058/O/01/0740001,1234///3/"));
		assertEquals("0235206F66662000686F6D65", frame.split("/")[8]);
		assertEquals(frame.length() - 2, Integer.parseInt(frame.split("/")[1]));
		assertEquals(checksum(frame), frame.substring(frame.lastIndexOf('/') + 1, frame.length() - 1));
		assertTrue(message.toStringWithException().startsWith("\u000202/"));
	}

	@Test
	public void numericTextIsCodedAndOtherCharactersAreRefused() throws Exception {
		assertEquals("12CDBEF", pager("0740001", "", "2", "12 -U[]").toStringWithException().split("/")[8]);
		try {
			pager("0740001", "", "2", "12a").toStringWithException();
			fail("a letter is no numeric text");
		} catch (Exception expected) {
			assertEquals("only numbers, spaces, minus sign, U or [] for numeric", expected.getMessage());
		}
	}

	@Test
	public void repliesAreParsedAsAckNackOrRefused() throws Exception {
		UCPMessage ack = new UCPReplyMessage();
		ack.parse(new StringReader("\u000201/00021/R/60/A/OK/01\u0003"));
		assertTrue(ack.isReplyAck());
		assertFalse(ack.isReplyNOK());
		assertEquals("OK", ack.getData().getAttribute("SystemMessage"));

		UCPMessage nack = new UCPReplyMessage();
		nack.parse(new StringReader("\u000201/00044/R/60/N/07/Authentication Failure/B7\u0003"));
		assertTrue(nack.isReplyNOK());
		assertEquals(7, nack.getErrorCode());
		assertEquals("Authentication Failure", nack.getErrorText());
		assertTrue(UCPMessage.isAuthenticationFailure(nack.getErrorCode()));

		try {
			new UCPReplyMessage().parse(new StringReader("\u0002001/00021/R/60/A/OK/01\u0003"));
			fail("a three-digit transaction number is refused");
		} catch (UCPParserException expected) {
			assertTrue(expected.getCause().getMessage().startsWith("Invalid TRNr"));
		}
	}

	@Test
	public void aSessionSendsAndReceivesOnOneConnection() throws Exception {
		UcpGateway gateway = new UcpGateway(0, Map.of("demo", "secret")).start();
		UCPSession session = new UCPSession("localhost", gateway.getPort());
		session.open();
		MapBean credentials = new MapBean();
		credentials.setAttribute("userName", "demo");
		credentials.setAttribute("password", "secret");
		UCPMessage login = new UCPAuthMessage();
		login.setData(credentials);

		assertTrue(session.sendAndReceive(login).isReplyAck());
		UCPMessage reply = session.sendAndReceive(pager("0740001", "", "3", "Hi"));
		assertTrue(reply.isReplyAck());
		assertEquals("02", reply.getHeader().getAttribute("TRNr"));
		session.close();
		gateway.close();
		assertEquals("delivered to 0740001: Hi", gateway.delivered.get(0));
	}

	@Test(timeout = 10000)
	public void aRefusedConnectIsTriedAgainAndAReplyCutOffAfterStxEndsTheWait() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		UCPClient refused = new UCPClient("localhost", closedPort);
		for (int i = 0; i < 2; i++) {
			try {
				refused.connect();
				fail("nothing listens on the port");
			} catch (ClientException expected) {
			}
		}

		try (ServerSocket server = new ServerSocket(0)) {
			Thread gateway = new Thread(() -> {
				try (Socket socket = server.accept()) {
					socket.getInputStream().read();
					socket.getOutputStream().write(new byte[]{2, '0', '1'});
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			gateway.start();
			UCPClient client = new UCPClient("localhost", server.getLocalPort());
			client.connect();
			try {
				client.sendAndReceive(pager("0740001", "", "3", "Hi"));
				fail("the reply has no ETX");
			} catch (EOFException expected) {
			}
			gateway.join();
		}
	}
}
