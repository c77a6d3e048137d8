package oracle.oats.utilities.netconfmon;

import static org.junit.jupiter.api.Assertions.*;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A changed interface list restarts the started services through %COMSPEC% /c net (the stand-ins). */
class NetConfMonMainTest {
	@Test
	void checkIfsRestartsServices() throws Exception {
		// NET_STATE must name a writable file; without it getenv gives null and Path.of throws.
		Path net = Path.of(System.getenv("NET_STATE"));
		Files.writeString(net, "service 1 OracleATSAgent\nservice 0 OracleATSController\n");
		List<NetworkInterface> ifs = Collections.list(NetworkInterface.getNetworkInterfaces());
		NetConfMonMain monitor = new NetConfMonMain(new String[0]);
		// Leaving out the first interface makes the live list differ from the recorded one, so the
		// first checkIfs sees a change.
		monitor.initializeIfs(ifs.subList(1, ifs.size()));

		assertTrue(monitor.checkIfs());
		List<String> state = Files.readAllLines(net);
		assertNotEquals("service 1 OracleATSAgent", state.get(0));
		// Only the entry marked 1 is rewritten, and its new value must be another nonzero number;
		// the entry marked 0 stays as it was.
		assertTrue(state.get(0).matches("service [1-9][0-9]* OracleATSAgent"), state.get(0));
		assertEquals("service 0 OracleATSController", state.get(1));
		// A second call sees no change, so the first call recorded the new list.
		assertFalse(monitor.checkIfs());
	}

	@Test
	void commandPastItsTimeoutGivesEmptyOutput() throws Exception {
		// the shell is stopped at the timeout while its child still holds the output open
		NetConfMonMain.CmdProcess slow = new NetConfMonMain(new String[0]).new CmdProcess("sh", "-c", "sleep 2; echo stopped");
		slow.start();
		// The 100 ms wait ends long before the 2 s sleep, so terminate stops the shell before
		// anything is printed.
		slow.join(100);
		slow.terminate();
		assertEquals("", slow.getResult());
	}
}
