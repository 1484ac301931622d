/*
 * Tests HbaseUtil against HBase: createTable leaves an existing table intact, and main prints the
 * size of one scheme row, which clean() removes afterwards.
 */
package com.ai.hbase;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class HbaseUtilTest {

	private final HbaseUtil hbase = new HbaseUtil();

	@After
	public void clean() {
		hbase.deleteByKey("t_prct_scheme_hbase", "2G|10000071_1176");
	}

	@Test
	public void createTableMakesAMissingTableAndLeavesAnExistingOne() {
		String table = "created_" + System.currentTimeMillis();
		hbase.createTable(table, "f");
		// insertByBatch takes rowkey^value lines, and the value is read back under the column
		// product.
		hbase.insertByBatch(table, Arrays.asList("row^x"));
		// A second createTable with another family must not drop the table or its row.
		hbase.createTable(table, "g");
		assertEquals("x", hbase.getValueByKey(table, "row").get("product"));
	}

	@Test
	public void mainPrintsTheSizeOfTheSchemeRow() {
		hbase.createTable("t_prct_scheme_hbase", "f");
		hbase.insertByBatch("t_prct_scheme_hbase", Arrays.asList("2G|10000071_1176^x"));
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			HbaseUtil.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// With the row written by this test, main is expected to print 2.
		assertEquals("2", printed.toString().trim());
	}
}
