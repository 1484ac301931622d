/*
 * Runs KVMain over an input folder and checks the files it writes. RealTimeSignal is looked up by
 * exact rowkey and KVMainPrefix by rowkey prefix. Each hit becomes a ^-separated line under a
 * key_value header that names its columns. rows() rebuilds these lines as maps so the comparison
 * ignores line order, and clean() deletes every row the test writes in both tables.
 */
package com.ai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.IKVUtil;
import com.ai.KVUtil;
import com.ai.hbase.HbaseUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KVMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final HbaseUtil hbase = new HbaseUtil();

	@After
	public void clean() {
		for (String row : Arrays.asList("19950000001", "9501|1|a", "9501|1|b", "9501|2|c")) {
			hbase.deleteByKey("RealTimeSignal", row);
			hbase.deleteByKey("KVMainPrefix", row);
		}
	}

	/** Each output line as column name -> value, by the names of the key_value header file. */
	private Set<Map<String, String>> rows(File out, String table) throws Exception {
		// The first line of the key_value file holds the column names, in the order the output
		// lines use.
		String[] names = Files.readAllLines(new File(out, "TOPIC." + table + "_key_value.txt").toPath()).get(0).split("\\^");
		Set<Map<String, String>> rows = new HashSet<Map<String, String>>();
		for (String line : Files.readAllLines(new File(out, "TOPIC." + table + "_output_1.txt").toPath())) {
			Map<String, String> row = new HashMap<String, String>();
			// The -1 limit keeps trailing empty fields, so a row with an empty last value still
			// gives as many values as names.
			String[] values = line.split("\\^", -1);
			for (int i = 0; i < names.length; i++) {
				row.put(names[i], values[i]);
			}
			rows.add(row);
		}
		return rows;
	}

	private Map<String, String> row(String... pairs) {
		Map<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	@Test
	public void readsRealTimeSignalByRowkeyAndOtherTablesByPrefix() throws Exception {
		hbase.createTable("RealTimeSignal", "f");
		hbase.createTable("KVMainPrefix", "f");
		IKVUtil util = new KVUtil();
		util.insertIntoKV(util.getConfig("realTimeSignal").get(0), "19950000001", "9501,1,20260101000000");
		hbase.insertByBatch("KVMainPrefix", Arrays.asList("9501|1|a^A", "9501|1|b^B", "9501|2|c^C"));
		File in = folder.newFolder(), out = folder.newFolder();
		// Only the first key is stored; 1995000000 is a prefix of it but must not match in
		// RealTimeSignal, and 19950000009 has no row.
		List<String> keys = Arrays.asList("19950000001", "1995000000", "19950000009");
		Files.write(new File(in, "TOPIC.RealTimeSignal_input_1.txt").toPath(), keys);
		// 9501^1 is read as the prefix 9501|1, which matches rows a and b but not 9501|2|c.
		Files.write(new File(in, "TOPIC.KVMainPrefix_input_1.txt").toPath(), Arrays.asList("9501^1"));
		// A file without _input_ in its name is expected to stay unread and in place.
		Files.write(new File(in, "TOPIC.KVMainPrefix_1.txt").toPath(), Arrays.asList("9501^1"));

		KVMain.main(new String[] { in.getPath(), out.getPath() });

		assertEquals(new HashSet<Object>(Arrays.asList(row("rowkey", "19950000001", "lacci", "9501|1", "time", "20260101000000"))),
				rows(out, "RealTimeSignal"));
		assertEquals(new HashSet<Object>(Arrays.asList(row("rowkey", "9501|1|a", "product", "A"), row("rowkey", "9501|1|b", "product", "B"))),
				rows(out, "KVMainPrefix"));
		// Input files that were processed are deleted.
		assertFalse(new File(in, "TOPIC.RealTimeSignal_input_1.txt").exists());
		assertTrue(new File(in, "TOPIC.KVMainPrefix_1.txt").exists());
		// Two files per table: the key_value header and the output.
		assertEquals(4, out.list().length);
	}
}
