/*
 * Loads, once per process through getInstance, the datasource entries of etc/config.xml and the
 * settings of etc/KVConf.conf, both under the working directory. init turns each datasource
 * element into a KVConfig, with a RedisBean when kvtype is 0 or HBase tables with their families
 * and columns when it is 1, and groups them by source name in the static confMap. It then reads
 * the Redis address, port and nodes, the HBASE_ZK, ZNODE, CACHESIZE and FILED values into public
 * fields. getConfig returns the list registered for one source name.
 */
package com.ai;

import com.ai.hbase.Colum;
import com.ai.hbase.Famliy;
import com.ai.hbase.HBaseBean;
import com.ai.redis.RedisBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/***
 * 
 * 解析器
 * 
 *
 */
public class ParamUtil {

    /**
     * Taken from user.dir, so both configuration files are found relative to the directory the JVM
     * was started in.
     */
    private String basePath = System.getProperty("user.dir");
    private HBaseBean hbaseBean;
    private RedisBean redisBean;
    /**
     * Replaced by each getConfig call with the list last looked up.
     */
    private static List<KVConfig> kvConfig;
    private static Map<String, List<KVConfig>> confMap;
    private static ParamUtil paramUtil;
    public String redisIp;
    public int redisPort;
    public String hbaseZk;
    public String znode;
    public int cacheSize;
    public String Filed;
    public String[] redisNodes;

    private ParamUtil() {
        init();
    }

    public static ParamUtil getInstance() {
        // Builds the single instance on the first call; its constructor runs init, so that call
        // reads both files.
        if (paramUtil == null) {
            paramUtil = new ParamUtil();

        }
        return paramUtil;
    }

    public List<KVConfig> getConfig(String datasource) {
        if (confMap == null) {
            init();
        }
        // Returns null for a source name that no datasource element declared.
        kvConfig = confMap.get(datasource);
        return kvConfig;
    }

    /**
     * Every call starts a new confMap, dropping earlier entries, and reads the properties file
     * again.
     */
    public void init() {
        SAXReader sax = new SAXReader();
        // 禁止解析外部实体
        try {
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // A failure to set the features is only printed, and parsing goes on.
            e.printStackTrace();
        }
        HBaseBean hbase = null;
        RedisBean redis = null;
        List<Famliy> famliyList;
        List<HBaseBean> hbaseTables = new ArrayList<HBaseBean>();
        confMap = new HashMap<String, List<KVConfig>>();
        try {
            // On a DocumentException the stack trace is printed, confMap stays empty, and the
            // properties below are still loaded.
            Document xmlDoc = sax.read(new File(basePath +
                    "/etc/config.xml"));
            Element root = xmlDoc.getRootElement();                                  

            Iterator it = root.elementIterator("datasource");

            while (it.hasNext()) {
                KVConfig kvConfig = new KVConfig();

                Element e = (Element) it.next();
                // Entries are grouped by the souceName attribute; several elements with the same
                // name end up in one list.
                String dataSource = e.attributeValue("souceName");
                kvConfig.setDatasource(dataSource);

                // kvtype and the type attribute must be integers; a missing or non-numeric one
                // throws NumberFormatException, which the DocumentException handler does not
                // catch, so it leaves init and getInstance.
                int kvType = Integer.parseInt(e.elementText("kvtype"));
                
                int sourceType = Integer.parseInt(e.attributeValue("type"));
                kvConfig.setSourceType(sourceType);
                
                kvConfig.setKvType(kvType);
                kvConfig.setKeySplit(e.elementText("keysplit"));
                kvConfig.setKeyNum(e.elementText("keynum"));
                if (kvType == 0) {
                    kvConfig.setValueSplit(e.elementText("valuesplit"));
                    kvConfig.setValueNum(e.elementText("value"));
                    redis = new RedisBean();
                    // The Redis TTL comes from the ttl attribute of the keynum element, not from a
                    // separate element.
                    redis.setSeconds(Integer.parseInt(
                            e.element("keynum").attributeValue("ttl")));                                          
                    redis.setValueType(e.element("value").attributeValue("type"));

                    kvConfig.setRedis(redis);
                } else if (kvType == 1) {                  
                    // The column templates of the table the config keeps.
                    String value = "";
                    Iterator<Element> tableIt = e.elementIterator("table");
                    while (tableIt.hasNext()) {
                        Element table = tableIt.next();
                        String tableName = table.attributeValue("name");
                        // A table without a name is skipped, yet setHbase below still runs with
                        // whatever hbase holds, which may be the bean of an earlier table, even of
                        // an earlier datasource, or null.
                        if (tableName != null && !tableName.equals("")) {
                            value = "";
                            hbase = new HBaseBean();
                            hbase.setTableName(tableName);
                            Famliy famliy = null;
                            Iterator famliyIt = table.elementIterator("famliy");

                            famliyList = new ArrayList<Famliy>();

                            while (famliyIt.hasNext()) {
                                Element famliyE = (Element) famliyIt.next();

                                famliy = new Famliy();
                                famliy.setFamliy(famliyE.attributeValue("name"));

                                Iterator columIt = famliyE
                                        .elementIterator("colum");
                                List<Colum> colums = new ArrayList<Colum>();

                                while (columIt.hasNext()) {
                                    Colum colum = new Colum();
                                    Element columE = (Element) columIt.next();
                                    colum.setColumName(columE.elementText("name"));
                                    colum.setValue(columE.elementText("value"));
                                    // Column templates "a,b" and "c" give "a,b,c," here and
                                    // "a,b,c" once the last comma is cut below.
                                    value += columE.elementText("value") + ",";
                                    
                                    colum.setSplit(columE.elementText("valuesplit"));
                                    
                                    colums.add(colum);
                                }
                                famliy.setColums(colums);
                                famliyList.add(famliy);
                            }
                            hbase.setFamliy(famliyList);
                            hbaseTables.add(hbase);
                        }

                        kvConfig.setHbase(hbase);
                    }
                    // When no column was seen, value is "" and lastIndexOf gives -1, so substring
                    // throws StringIndexOutOfBoundsException out of init.
                    kvConfig.setValueNum(value.substring(0, value.lastIndexOf(',')));
                }
                List<KVConfig> confList = confMap.get(dataSource);
                if (confList == null) {
                    confList = new ArrayList<KVConfig>();
                }
                confList.add(kvConfig);

                // Puts the list back under its name, which also registers a newly created list.
                confMap.put(dataSource, confList);
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // 读取配置文件
        File file = new File(basePath+"/etc/KVConf.conf");
        Properties props = null;

        InputStream in = null;
        // Any failure here, including a missing file, is printed and leaves the remaining fields
        // at their defaults: null strings and 0 integers, so cacheSize would be 0.
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            props = new Properties();
            props.load(in);
            redisIp = props.getProperty("REDIS_IP");
            // Port 6379 is used when REDIS_PORT is absent.
            redisPort = Integer.parseInt(props.getProperty("REDIS_PORT", "6379"));
            hbaseZk = props.getProperty("HBASE_ZK");
            znode = props.getProperty("ZNODE");
            // KVUtil copies this once into its flush threshold, so a later init does not change it
            // there.
            cacheSize = Integer.parseInt(props.getProperty("CACHESIZE", "10000"));
            Filed = props.getProperty("FILED");
            // REDIS_NODES is split on commas, one array element per entry.
            redisNodes = props.getProperty("REDIS_NODES", "").split(",");
          
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	try {
        		if (in != null)
					in.close();
        		} catch (IOException e) {					
				e.printStackTrace();
			}
        }
    }    
    
    public static void main(String[] args) {
		// Prints a Date built from a fixed epoch-millisecond value in the default time zone.
		Date date = new Date(1434588083738l);
		System.out.println(date);
	}
}
