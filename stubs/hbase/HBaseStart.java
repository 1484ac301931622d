/*
 * Starts the real HBase 0.98 server (HMaster in standalone mode: ZooKeeper, master and one region
 * server in this JVM). HBase 0.98 refuses JDK 17's version string, so java.version is given the
 * 1.x form before any HBase class loads. Run by start.sh in source-file mode.
 */
public class HBaseStart {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.version", "1.8.0_392");
		org.apache.hadoop.hbase.master.HMaster.main(args);
	}
}
