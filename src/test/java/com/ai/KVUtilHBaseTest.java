/*
 * Exercises the HBase side of KVUtil through the realTimeSignal datasource: insertIntoKV splits a
 * comma-separated input into the configured columns, inserIntoHbase writes a hand-built HBaseBean,
 * and deleteDataByKey removes rows. table() must create RealTimeSignal with family f before each
 * test, and clean() deletes every rowkey the tests can write so runs do not see each other's rows.
 * One test instead parses a temporary config.xml through the private ParamUtil constructor.
 */
package com.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.hbase.Colum;
import com.ai.hbase.Famliy;
import com.ai.hbase.HBaseBean;
import com.ai.hbase.HbaseUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KVUtilHBaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IKVUtil util = new KVUtil();
	private final KVConfig signal = util.getConfig("realTimeSignal").get(0);

	@Before
	public void table() {
		new HbaseUtil().createTable("RealTimeSignal", "f");
	}

	@After
	public void clean() {
		// 1997|1 rather than 1997,1, because the test expects the comma in that key to be stored
		// as a pipe.
		for (String row : Arrays.asList("19970000001", "19970000002", "19970000003", "1997|1")) {
			util.deleteDataByKey(signal, row);
		}
	}

	@Test
	public void insertIntoKVSplitsEveryRowByTheConfiguredColumns() {
		util.insertIntoKV(signal, "19970000001", "11,22,20260101000001");
		util.insertIntoKV(signal, "19970000002", "33,44,20260101000002");
		// Empty trailing fields are kept, so lacci becomes "55|" and time becomes an empty string
		// rather than a missing value.
		util.insertIntoKV(signal, "19970000003", "55,,");
		util.insertIntoKV(signal, "1997,1", "66,77,20260101000004");

		Map<String, String> second = util.getDataByKey(signal, "19970000002");
		assertEquals("33|44", second.get("lacci"));
		assertEquals("20260101000002", second.get("time"));
		assertEquals("55|", util.getDataByKey(signal, "19970000003").get("lacci"));
		assertEquals("", util.getDataByKey(signal, "19970000003").get("time"));
		assertEquals("66|77", util.getDataByKey(signal, "1997|1").get("lacci"));
		assertEquals("11|22", util.getDataByKey(signal, "19970000001").get("lacci"));
	}

	@Test
	public void aDatasourceOfSeveralTablesKeepsTheColumnsOfTheTableItKeeps() throws Exception {
		// config.xml is placed in etc under a folder that then becomes user.dir, while the private
		// constructor builds a separate parser instead of the shared instance.
		File etc = folder.newFolder("etc");
		Files.write(new File(etc, "config.xml").toPath(), Arrays.asList("<config><datasource souceName=\"two\" type=\"1\"><kvtype>1</kvtype>",
				"<table name=\"t1\"><famliy name=\"f\"><colum><name>a</name><value>a,b</value></colum></famliy></table>",
				"<table name=\"t2\"><famliy name=\"f\"><colum><name>c</name><value>c</value></colum></famliy></table>",
				"</datasource></config>"));
		Constructor<ParamUtil> parser = ParamUtil.class.getDeclaredConstructor();
		parser.setAccessible(true);
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", folder.getRoot().getPath());
		try {
			// With two tables in one datasource, the config must keep the last table, t2, together
			// with its own column c, not t1's a,b.
			KVConfig two = parser.newInstance().getConfig("two").get(0);
			assertEquals("t2", two.getHbase().getTableName());
			assertEquals("c", two.getValueNum());
		} finally {
			// Restores user.dir and re-runs init on the shared singleton so later tests see the
			// normal configuration again.
			System.setProperty("user.dir", userDir);
			ParamUtil.getInstance().init();
		}
	}

	@Test
	public void inserIntoHbaseWritesTheBeanAndDeleteDataByKeyRemovesTheRow() {
		Colum colum = new Colum();
		colum.setColumName("time");
		colum.setValue("20260101000000");
		Famliy famliy = new Famliy();
		famliy.setFamliy("f");
		famliy.setColums(Arrays.asList(colum));
		HBaseBean bean = new HBaseBean();
		bean.setTableName("RealTimeSignal");
		bean.setRowkey("19970000001");
		bean.setFamliy(Arrays.asList(famliy));

		util.inserIntoHbase(bean);

		assertEquals("20260101000000", util.getDataByKey(signal, "19970000001").get("time"));
		util.deleteDataByKey(signal, "19970000001");
		// After deletion, getDataByKey returns null, not an empty map.
		assertNull(util.getDataByKey(signal, "19970000001"));
	}
}
