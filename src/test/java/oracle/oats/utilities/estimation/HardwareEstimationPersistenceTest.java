/*
 * Saves a HardwareEstimationResults to a file and loads it back. It checks that session names,
 * records grouped by script, VU and agent, agent hardware, and per-script settings all survive the
 * trip. Three records from two script/VU pairs become two groups. Loading a missing file gives
 * null, while saving into a missing folder throws IOException.
 */
package oracle.oats.utilities.estimation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HardwareEstimationPersistenceTest {

	/**
	 * Builds a record on a fixed agent with a download size of ten times its CPU time, so the
	 * loaded size can be checked against the CPU value.
	 */
	private static MonitoringRecord record(String script, String vu, long cpu) {
		MonitoringRecord r = new MonitoringRecord();
		r.setScriptName(script);
		r.setVuId(vu);
		r.setAgentId("agent1");
		r.setCpuTime(cpu);
		r.setDownloadSize(cpu * 10);
		return r;
	}

	@Test
	void savesThenLoadsResults(@TempDir File dir) throws Exception {
		HardwareEstimationResults results = new HardwareEstimationResults();
		results.setSessionName("session");
		results.setScenarioName("scenario");
		results.addMonitoringRecord(record("s1", "vu1", 5));
		results.addMonitoringRecord(record("s1", "vu1", 6));
		results.addMonitoringRecord(record("s2", "vu2", 7));
		HardwareConfiguration hw = new HardwareConfiguration();
		hw.setKeyHostName("host1");
		hw.setCpuCoresAmount(8);
		hw.setMemorySize(16.5);
		results.addAgentConfiguration(hw);
		ScriptConfiguration sc = new ScriptConfiguration();
		sc.setScriptName("s1");
		sc.setThinkTimeType(ScriptConfiguration.ThinkTimeType.RANDOM);
		sc.setTargetvuNum(20);
		results.getSessionConfiguration().addScriptConfiguration(sc);

		String file = new File(dir, "r." + HardwareEstimationResults.RESULT_EXTENSION).getPath();
		HardwareEstimationPersistence.saveResultsToFile(results, file);
		HardwareEstimationResults loaded = HardwareEstimationPersistence.loadResultsFromFile(file);

		assertEquals("session", loaded.getSessionName());
		assertEquals("scenario", loaded.getScenarioName());
		assertEquals(2, loaded.getResults().size());
		// The first group is s1/vu1, which holds the records with CPU times 5 and 6.
		VURecordsGroup g = loaded.getResults().get(0);
		assertEquals("s1/vu1/agent1", g.getScriptName() + "/" + g.getVUId() + "/" + g.getAgentId());
		assertEquals(2, g.getRecordList().size());
		// The second record's CPU time 6 × 10 gives 60.
		assertEquals(60, g.getRecordList().get(1).getDownloadSize());
		HardwareConfiguration lhw = loaded.getTargetAgentList().get(0);
		assertEquals("host1/8/16.5", lhw.getKeyHostName() + "/" + lhw.getCpuCoresAmount() + "/" + lhw.getMemorySize());
		// After loading, the script configuration is looked up under "s1{2}", not plain "s1".
		ScriptConfiguration lsc = loaded.getSessionConfiguration().getScriptConfiguration("s1{2}");
		assertEquals(ScriptConfiguration.ThinkTimeType.RANDOM, lsc.getThinkTimeType());
		assertEquals(20, lsc.getTargetvuNum());
		assertNull(HardwareEstimationPersistence.loadResultsFromFile(new File(dir, "missing").getPath()));
		assertThrows(IOException.class,
				() -> HardwareEstimationPersistence.saveResultsToFile(results, new File(dir, "missing/r.xml").getPath()));
	}
}
