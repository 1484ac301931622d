/*
 * Runs MdnSearchMain against a live Redis. It reads MUD.DIM_MDN files, looks up each MDN's record
 * string, and writes the MDN followed by the record's comma-separated fields as a ^-separated
 * line. The tests cover lines without a record or without an MDN, a failing file, and a batch
 * boundary at ten thousand lines. clean() removes the files, the folder and the keys.
 */
package com.ai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.redis.RedisPool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class MdnSearchMainTest {

	/** MdnSearchMain always reads ./test under the working directory. */
	private final File dir = new File("test");
	private final File input = new File(dir, "MUD.DIM_MDN_1.txt");
	private final File output = new File(dir, "TOPIC.XL_USER_Location_1.txt");
	private final Jedis redis = RedisPool.getJedis();

	@After
	public void clean() {
		input.delete();
		output.delete();
		dir.delete();
		redis.del("19920000001", "19920000002", "19920000003");
		redis.close();
	}

	@Test
	public void writesTheRecordOfEachMdnThatHasOne() throws Exception {
		redis.set("19920000001", "460,19920000001,9201,1");
		dir.mkdir();
		Files.write(input.toPath(), Arrays.asList("1^19920000001", "2^19920000002", "3"));

		MdnSearchMain.main(new String[0]);

		// The MDN from the second input field comes first, then the record with its commas turned
		// into ^.
		assertEquals(Arrays.asList("19920000001^460^19920000001^9201^1"), Files.readAllLines(output.toPath()));
		// A file that was answered is deleted.
		assertFalse(input.exists());
	}

	@Test
	public void aFileThatFailsLeavesNoMdnToTheNextFile() throws Exception {
		redis.set("19920000001", "a");
		// A set where a string is expected makes the first file fail, so it stays in place.
		redis.sadd("19920000003", "not a record");
		dir.mkdir();
		Files.write(input.toPath(), Arrays.asList("1^19920000001", "3^19920000003"));
		MdnSearchMain search = new MdnSearchMain();
		search.getMDNByFile("test", "test");
		assertTrue(input.exists());
		redis.set("19920000002", "b");
		Files.write(input.toPath(), Arrays.asList("2^19920000002"));

		search.getMDNByFile("test", "test");

		// Only the second file's MDN appears, so nothing from the failed file is carried over.
		assertEquals(Arrays.asList("19920000002^b"), Files.readAllLines(output.toPath()));
	}

	@Test
	public void aFullBatchOfTenThousandAndTheRestAreBothWritten() throws Exception {
		redis.set("19920000001", "a");
		dir.mkdir();
		// 10001 found lines fill one batch of 10000 and leave one over, and the last line has no
		// record.
		List<String> lines = new ArrayList<String>(Collections.nCopies(10001, "1^19920000001"));
		lines.add("2^19920000002");
		Files.write(input.toPath(), lines);

		MdnSearchMain.main(new String[0]);

		assertEquals(Collections.nCopies(10001, "19920000001^a"), Files.readAllLines(output.toPath()));
	}
}
