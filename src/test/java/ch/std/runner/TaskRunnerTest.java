package ch.std.runner;

import gateway.UcpGateway;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskRunnerTest {

	private static UcpGateway gateway;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = new UcpGateway(0, Map.of("demo", "secret")).start();
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		gateway.close();
	}

	/** runs the example with the arguments and gives what it printed */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			TaskRunner.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	private static String port() {
		return String.valueOf(gateway.getPort());
	}

	@Test
	public void thePagerTaskLogsInAndDeliversTheText() throws Exception {
		String printed = run("-task", "TestPagerTask", "-h", "localhost", "-p", port(), "-usr", "demo", "-pwd", "secret",
				"-num", "0740001", "-msg", "Hello @home $5");

		assertTrue(printed.contains("TestPagerTask.run, authentication reply ACK received"));
		assertTrue(printed.trim().endsWith("TestPagerTask.run, pager reply ACK received"));
		assertEquals("delivered to 0740001: Hello @home $5", gateway.delivered.get(gateway.delivered.size() - 1));
		assertTrue(new String(Files.readAllBytes(Paths.get("log", "log.log")), StandardCharsets.UTF_8)
				.contains("TestPagerTask.run, pager reply ACK received"));
	}

	@Test
	public void connectionAndAuthenticationTasksLogTheirResult() {
		assertTrue(run("-task", "TestConnectionTask", "-h", "localhost", "-p", port()).contains("connect fine done"));
		assertTrue(run("-task", "TestAuthenticationTask", "-h", "localhost", "-p", port(), "-usr", "demo", "-pwd", "secret")
				.contains("TestAuthenticationTask.run, reply ACK received"));
		assertTrue(run("-task", "TestAuthenticationTask", "-h", "localhost", "-p", port(), "-usr", "demo", "-pwd", "wrong")
				.contains("TestAuthenticationTask.run, reply NOK received"));
		assertTrue(run("-task", "TestConnectionTask", "-h", "localhost", "-p", "1").contains("TestConnectionTask.run did fail with exception"));
	}

	@Test
	public void theStringTasksRenderTheirRequests() {
		assertTrue(run("-task", "TestAuthenticationStringTask", "-usr", "demo", "-pwd", "secret")
				.contains("request string = \u000201/00049/O/60/demo///1/736563726574//0100//////17\u0003"));
		assertTrue(run("-task", "TestPagerStringTask", "-num", "0740001", "-msg", "Hi")
				.contains("request string = \u000202/00033/O/01/0740001///3/4869/"));
	}

	@Test
	public void aFlagAloneShowsHelpOrVersion() {
		assertTrue(run("-?").contains("-version   show program version info"));
		assertEquals("TaskRunner Version 1.0", run("-version").trim());
	}
}
