/*
 * Runs SFZMain against a live Redis. For each lac^ci line of a MUD.DIM_LAC_CI file, it takes the
 * members of the lac|ci set and keeps those whose stored record still names that lac and ci and
 * whose time lies within a limit in minutes. It writes them as first-field^mdn^lac^ci^time lines
 * to a TOPIC.XL_USER_Location file with the same suffix. record() stores records with times
 * relative to now, run() feeds lines through one file and collects the output, and clean() deletes
 * the keys.
 */
package com.ai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.redis.RedisPool;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

public class SFZMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Jedis redis = RedisPool.getJedis();

	/** Stores an MDN record "imsi,mdn,lac,ci,,,,time" whose time lies minutesAgo before now. */
	private String record(String mdn, String lac, String ci, int minutesAgo) {
		// The time is written as yyyyMMddHHmmss and placed minutesAgo before the current clock;
		// for example, 10 gives a time ten minutes back.
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		redis.set(mdn, "460," + mdn + "," + lac + "," + ci + ",,,," + time);
		// Returns the ^lac^ci^time tail that an output line for this MDN should end with.
		return "^" + lac + "^" + ci + "^" + time;
	}

	private Set<String> run(String... lines) throws Exception {
		File in = folder.newFolder(), out = folder.newFolder();
		File input = new File(in, "MUD.DIM_LAC_CI_1.txt");
		Files.write(input.toPath(), Arrays.asList(lines));
		SFZMain.main(new String[] { in.getPath(), out.getPath() });
		// Every file that was answered is deleted.
		assertFalse(input.exists());
		return new HashSet<String>(Files.readAllLines(new File(out, "TOPIC.XL_USER_Location_1.txt").toPath()));
	}

	@After
	public void clean() {
		redis.del("9101|1", "19910000001", "19910000002", "19910000003", "19910000004");
		redis.close();
	}

	@Test
	public void writesTheMdnsOfEachLacCiThatAreStillThereWithinTheLimit() throws Exception {
		String fresh = record("19910000001", "9101", "1", 10);
		String older = record("19910000002", "9101", "1", 100);
		record("19910000003", "9102", "2", 10);
		redis.sadd("9101|1", "19910000001", "19910000002", "19910000003", "19910000004");

		Set<String> lines = run("7^9101^1^30", "8^9101^1", "9^9109^9");

		assertEquals(new HashSet<String>(Arrays.asList("7^19910000001" + fresh, "8^19910000001" + fresh,
				"8^19910000002" + older)), lines);
	}

	@Test
	public void anEmptyLimitOrOneOutsideOneTo720MinutesCountsAs720() throws Exception {
		String inside = record("19910000001", "9101", "1", 700);
		record("19910000002", "9101", "1", 730);
		redis.sadd("9101|1", "19910000001", "19910000002");

		Set<String> lines = run("1^9101^1^0", "2^9101^1^800", "3^9101^1^1", "4^9101^1^");

		assertEquals(new HashSet<String>(Arrays.asList("1^19910000001" + inside, "2^19910000001" + inside,
				"4^19910000001" + inside)), lines);
	}

	@Test
	public void linesPastTheBatchOfAHundredAndTheLastPartBatchAreAllAnswered() throws Exception {
		String fresh = record("19910000001", "9101", "1", 1);
		redis.sadd("9101|1", "19910000001");
		List<String> input = new ArrayList<String>();
		// 150 lines make one full batch of 100 plus a remaining 50, and both must be answered.
		for (int i = 0; i < 150; i++) {
			input.add(i + "^9101^1");
		}

		Set<String> lines = run(input.toArray(new String[0]));

		assertEquals(150, lines.size());
		assertTrue(lines.contains("0^19910000001" + fresh));
		assertTrue(lines.contains("149^19910000001" + fresh));
	}

	@Test
	public void aFileThatFailsStaysAndLeavesNothingToTheNextFile() throws Exception {
		record("19910000001", "9101", "1", 1);
		redis.sadd("9101|1", "19910000001");
		File in = folder.newFolder(), next = folder.newFolder(), out = folder.newFolder();
		File failing = new File(in, "MUD.DIM_LAC_CI_1.txt");
		// The second line's limit x is expected to make this file fail.
		Files.write(failing.toPath(), Arrays.asList("7^9101^1", "8^9101^1^x"));
		Files.write(new File(next, "MUD.DIM_LAC_CI_2.txt").toPath(), Arrays.asList("9^9102^2"));
		SFZMain sfz = new SFZMain();

		sfz.getValueByFile(in.getPath(), out.getPath());
		sfz.getValueByFile(next.getPath(), out.getPath());

		// The failed file is kept, and the next file, whose LAC_CI has no set, gives an empty
		// output instead of lines left over from the failure.
		assertTrue(failing.exists());
		assertEquals(Arrays.asList(), Files.readAllLines(new File(out, "TOPIC.XL_USER_Location_2.txt").toPath()));
	}

	@Test
	public void eachFileGivesItsConnectionBack() throws Exception {
		File in = folder.newFolder();
		for (int i = 0; i < 10; i++) {
			Files.write(new File(in, "MUD.DIM_LAC_CI_" + i + ".txt").toPath(), Arrays.asList("1^9101^1"));
		}
		// Ten files are run, and the client count may grow by at most one, so each file must give
		// its connection back.
		int clients = DeleteMemberMainTest.clients(redis);

		SFZMain.main(new String[] { in.getPath() });

		assertTrue(DeleteMemberMainTest.clients(redis) <= clients + 1);
		// With one argument, output goes to the input folder; each of the ten inputs is deleted
		// and replaced by its output file, so the count stays ten.
		assertEquals(10, in.list().length);
	}

	@Test
	public void onlyLacCiFilesAreReadAndEachGivesItsLocationFile() throws Exception {
		File dir = folder.newFolder();
		Files.write(new File(dir, "MUD.DIM_LAC_CI_2.txt").toPath(), Arrays.asList("1^9101^1"));
		Files.write(new File(dir, "MUD.DIM_MDN_2.txt").toPath(), Arrays.asList("1^9101^1"));

		SFZMain.main(new String[] { dir.getPath() });

		// The MUD.DIM_MDN file is not read and stays, while the LAC_CI file is replaced by
		// TOPIC.XL_USER_Location_2, which keeps its suffix.
		assertEquals(new HashSet<String>(Arrays.asList("MUD.DIM_MDN_2.txt", "TOPIC.XL_USER_Location_2.txt")),
				new HashSet<String>(Arrays.asList(dir.list())));
	}
}
