package com.ai.hbase;

import com.ai.ParamUtil;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;

/**
 * Keeps one HBase connection for the whole process, created on first use from a configuration
 * fixed when the class loads.
 */
public class HBasePool {


	private  static HConnection hConnection = null;
	private static Log LOG = LogFactory.getLog(HBasePool.class);
	private static Configuration configuration = null;
	private static ParamUtil paramutil = null;

	static{
		// The quorum and znode parent are read from ParamUtil once here; later changes to those
		// values do not reach this configuration.
		paramutil = ParamUtil.getInstance();
		// HBase 0.98 refuses a java.version such as "17.0.15", so the 1.x form is set before any
		// HBase class loads.
		System.setProperty("java.version", "1.8.0_392");
		configuration = HBaseConfiguration.create();
		configuration.set("hbase.zookeeper.quorum", paramutil.hbaseZk);
		configuration.set("zookeeper.znode.parent", paramutil.znode);
		// Hadoop's simple authentication reads HADOOP_USER_NAME from system properties, so it is
		// set before any connection is created.
		System.setProperty("HADOOP_USER_NAME", "hbase");
	}

	public static HConnection getHTablePool() throws IOException
	{
		if(hConnection==null)
		{
			hConnection = HConnectionManager.createConnection(configuration);	
		}
		return hConnection;
	}

	/**
	 * Gets a table from the shared connection; logs when this takes longer than 100 ms.
	 * @param tableName
	 * @return the table, or null on failure
	 */
	public synchronized static HTableInterface getHtable(String tableName){
		try {
			long start = System.currentTimeMillis();
			HTableInterface tableInterface = getHTablePool().getTable(tableName);
			long end = System.currentTimeMillis();
			long use = end - start;
			// Only lookups slower than 100 ms are logged; faster ones leave no trace.
			if(use>100){
				LOG.info(" get htable "+tableName+" cost = "+use);
			}
			return tableInterface;
		} catch (Exception e) {
			LOG.error(tableName,e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * getHTablePool does not replace a closed connection, because hConnection keeps its reference
	 * after close.
	 */
	public static void closePool(){
		try {
			hConnection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Configuration getConfigration()
	{
		return configuration;
	}


}
