/*
 * Runs ProductMain's two modes against HBase: search checks each input line as a rowkey of
 * t_prct_scheme_hbase, and update stores each mdn^product line into t_user_prct_scheme_hbase.
 * tables() creates both tables before each test, and clean() removes the rows written.
 */
package com.ai.main;

import static org.junit.Assert.assertEquals;

import com.ai.hbase.HbaseUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final HbaseUtil hbase = new HbaseUtil();

	@Before
	public void tables() {
		hbase.createTable("t_prct_scheme_hbase", "f");
		hbase.createTable("t_user_prct_scheme_hbase", "f");
	}

	@After
	public void clean() {
		hbase.deleteByKey("t_prct_scheme_hbase", "2G|19960000001_1");
		hbase.deleteByKey("t_user_prct_scheme_hbase", "19960000001");
		hbase.deleteByKey("t_user_prct_scheme_hbase", "19960000002");
	}

	@Test
	public void searchMarksEachLineWithOneWhenTheSchemeExistsAndZeroWhenNot() throws Exception {
		hbase.insertByBatch("t_prct_scheme_hbase", Arrays.asList("2G|19960000001_1^x"));
		File in = folder.newFolder();
		// The blank middle line is expected to give no output line.
		Files.write(new File(in, "Product_input_1.txt").toPath(), Arrays.asList("2G|19960000001_1", "", "2G|19960000001_2"));

		ProductMain.main(new String[] { "search", in.getPath() });

		// The output name swaps input for output, and each line gets a tab and then 1 when the row
		// exists or 0 when it does not.
		assertEquals(Arrays.asList("2G|19960000001_1\t1", "2G|19960000001_2\t0"),
				Files.readAllLines(new File(in, "Product_output_1.txt").toPath()));
	}

	@Test
	public void updateStoresEachProductAndMarksTheLineWithZero() throws Exception {
		File in = folder.newFolder(), out = folder.newFolder();
		// The second line has an empty product, which is still stored, as an empty string.
		Files.write(new File(in, "Mdn_input_1.txt").toPath(), Arrays.asList("19960000001^P1", "19960000002^"));

		ProductMain.main(new String[] { "update", in.getPath(), out.getPath() });

		// update marks every line with 0 and writes its output to the second folder.
		assertEquals(Arrays.asList("19960000001^P1\t0", "19960000002^\t0"),
				Files.readAllLines(new File(out, "Mdn_output_1.txt").toPath()));
		assertEquals("P1", hbase.getValueByKey("t_user_prct_scheme_hbase", "19960000001").get("product"));
		assertEquals("", hbase.getValueByKey("t_user_prct_scheme_hbase", "19960000002").get("product"));
	}
}
