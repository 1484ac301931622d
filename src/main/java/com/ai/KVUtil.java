/*
 * Routes key-value writes, reads and deletes to Redis or HBase according to a KVConfig, and
 * buffers direct Redis writes in static maps that every instance shares. insertIntoKV spreads a
 * comma-separated record over the HBase columns of the config, or re-separates key and value for a
 * Redis entry. The IKVAssistant methods keep string values in cacheMap and set members in
 * cacheSetMap, hand them to Redis when a size threshold is reached or on flush, and read the
 * buffers before Redis. getValueByFile answers HBase lookups for key files in a directory and
 * writes result and header files.
 */
package com.ai;

import com.ai.hbase.Colum;
import com.ai.hbase.Famliy;
import com.ai.hbase.HBaseBean;
import com.ai.hbase.HbaseUtil;
import com.ai.redis.RedisBean;
import com.ai.redis.RedisUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 批量键值查询实现接口
 * 
 *
 */
public class KVUtil implements IKVUtil,IKVAssistant{

	HbaseUtil hbaseUtil = new HbaseUtil();
	RedisUtil redisUtil = new RedisUtil();
	/**
	 * Config beans of the latest insertIntoKV call, replaced on every call.
	 */
	RedisBean redis;
	HBaseBean hbaseBean;
	private static Log LOG = LogFactory.getLog(KVUtil.class);
	/**
	 * Read once when the class loads, from CACHESIZE in etc/KVConf.conf; ParamUtil falls back to
	 * 10000 when the property is absent.
	 */
	private static final int CACHESIZE= ParamUtil.getInstance().cacheSize;
	/**
	 * Static, so all instances share one buffer; the constructor only creates the maps while they
	 * are still null.
	 */
	private static Map<String,String> cacheMap = null;
	private static Map<String,Set<String>> cacheSetMap = null;
	/**
	 * Counts addSetMember calls since the last write, including repeats of a member already
	 * present, minus what the del methods remove.
	 */
	private static int cacheSetMapSize =0;
	/**
	 * TTL of the latest set or addSetMember call on any instance; flush writes both buffers with
	 * it.
	 */
	private static int ex;
	/**
	 * Each column's value template of etc/config.xml, kept the first time insertIntoKV sees the
	 * column, since it writes every row's values into the config's columns.
	 */
	private static Map<Colum,String> columTemplates = new HashMap<Colum,String>();
	
	public KVUtil(){
		if(cacheMap==null){
			cacheMap = new HashMap<String,String>();
		}
		if(cacheSetMap==null){
			cacheSetMap = new HashMap<String,Set<String>>();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ai.IKVUtil#getConfig(java.lang.String)
	 */
	@Override
	public List<KVConfig> getConfig(String datasource){		
		ParamUtil paramUtil = ParamUtil.getInstance();
		// Returns every KVConfig registered under the source name, or null for an unknown name.
		return paramUtil.getConfig(datasource);
	}
	
	/* (non-Javadoc)
	 * @see com.ai.IKVUtil#insertIntoKV(com.ai.KVConfig, java.lang.String, java.lang.String)
	 */
	
	@Override
	public void insertIntoKV(KVConfig config,String key,String value){
	    
	    int kvType = config.getKvType();	   
	    if(kvType!=0){
	        hbaseBean = config.getHbase();
	        String keySplit = config.getKeySplit();
	        // keySplit is a replaceAll replacement, so each comma in the key becomes that text
	        // with regex replacement rules applied.
	        key = key.replaceAll(",", keySplit);	        
	        hbaseBean.setRowkey(key);
	        //按每列配置的值个数依次分配value
	        String[] values = value.split(",",-1);
	        List<Famliy> famliyList = hbaseBean.getFamliy();
	        int index = 0;
	        for(Famliy f:famliyList){
	            List<Colum> colums = f.getColums();
	            for(Colum colum:colums){
	                columTemplates.putIfAbsent(colum, colum.getValue());
	                String cValue = columTemplates.get(colum);
	                // A column takes as many values as its template has comma fields; with values
	                // "1,2,3", templates "a,b" and "c" and split "|", the first column gets "1|2"
	                // and index moves to 2, the second gets "3". The record must hold at least as
	                // many fields as all templates together, or values[index+i] throws
	                // ArrayIndexOutOfBoundsException.
	                int size = cValue.split(",").length;
	                cValue="";
	                for(int i=0;i<size;i++){
	                    cValue+=values[index+i]+colum.getSplit();
	                }
	                index = index +size;
	                // Drops the separator appended after the last value.
	                cValue = cValue.substring(0, cValue.lastIndexOf(colum.getSplit()));
	                colum.setValue(cValue);	             
	            }
	        }
	        // The HBaseBean from the config is filled in place, so its rowkey and column values
	        // stay set after the call; the next call splits by columTemplates.
	        hbaseUtil.insert(hbaseBean);
	    }else{
	        redis = config.getRedis(); 
	        String keySplit = config.getKeySplit();
	        key = key.replaceAll(",", keySplit);
	        // Commas in the value become valueSplit, also with replaceAll replacement rules; the
	        // config's RedisBean then carries key and value to RedisUtil.insert.
	        value = value.replaceAll(",", config.getValueSplit());
	        redis.setKey(key);
	        redis.setValue(value);
	        redisUtil.insert(redis);
	    }
	    	  	   
	}
	
	/**
	 * Joins the elements with nothing between them and cuts from the last comma on, so elements
	 * are expected to end with a comma: {"a,","b,"} gives "a,b". A result with no comma, such as
	 * from an empty array, makes substring get -1 and throw StringIndexOutOfBoundsException.
	 */
	public String concatArray(String[] array){
		String s = "";
		if(array.length>0){
			for(int i=0;i<array.length;i++){
				s += array[i];				
			}
		}
		s = s.substring(0, s.lastIndexOf(","));
		return s;
	}

	/* (non-Javadoc)
	 * @see com.ai.IKVUtil#inserIntoHbase(com.ai.hbase.HBaseBean)
	 */
	@Override
	public void inserIntoHbase(HBaseBean bean){
		hbaseUtil.insert(bean);
	}

	/* (non-Javadoc)
	 * @see com.ai.IKVUtil#getDataByKey(com.ai.KVConfig, java.lang.String)
	 */
	@Override
	public Map<String, String> getDataByKey(KVConfig config,String key){
		// Reads from the config's HBase table whatever kvType says; ParamUtil sets no HBaseBean on
		// Redis configs.
		return hbaseUtil.getValueByKey(config.getHbase().getTableName(), key);
	}

	/* (non-Javadoc)
	 * @see com.ai.IKVUtil#deleteDataByKey(com.ai.KVConfig, java.lang.String)
	 */
	@Override
	public void deleteDataByKey(KVConfig config, String key){
	    // A kvType other than 0 or 1 deletes nothing.
	    if(config.getKvType()==0){
	        redisUtil.deleteKey(key);
	    }else if(config.getKvType()==1){
	        hbaseUtil.deleteByKey(config.getHbase().getTableName(), key);
	    }

	}
	
	/* (non-Javadoc)
	 * @see com.ai.IKVUtil#getValueByFile(java.lang.String, java.lang.String)
	 */
	@Override
	public void getValueByFile(String sourceFilePath,String dstFilePath){
		File sourceFile = new File(sourceFilePath);
		// With no destination the output files are written beside the inputs.
		if(dstFilePath==null){
			dstFilePath = sourceFilePath;
		}
		BufferedReader br = null;
		BufferedWriter bw = null;
		String tableName = null;
		Map<String, String> map = null;
		List<Map<String, String>> list = null;
		long start,end;
		// Only a directory is processed; a plain file path produces nothing.
		if(sourceFile.isDirectory()){
			File[] files = sourceFile.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if(pathname.getName().indexOf("_input_")==-1){
						return false;
					}
					return true;
				}
			});
			if(files.length>0){
				for(File file:files){
					try {
						start = System.currentTimeMillis();
						// Table name and output name both come from the file name; see
						// getTableName for an example.
						tableName = getTableName(file.getName());
						br = new BufferedReader(new FileReader(file));
						bw = new BufferedWriter(new FileWriter(dstFilePath+"/"+getOutPutFileName(file.getName())));
						String s;
						String keys = "";
						// keys collects column names from the first non-null result only, giving a
						// header line that goes to a separate file.
						boolean flag = true;
						// For this table each line is an exact row key; for other tables each line
						// is a row-key prefix that may match many rows.
						if(tableName.equals("RealTimeSignal")){
							while((s=br.readLine())!=null){
								if(s!=null&&!s.equals("")){
									map = hbaseUtil.getValueByKey(tableName, s);
									if(map!=null){
										StringBuffer sb = new StringBuffer();
										for(Map.Entry<String, String> entry:map.entrySet()){
											sb.append(entry.getValue()).append("^");
											if(flag){
												keys+=entry.getKey()+"^";
											}	
										}
										flag = false;
										bw.write(removeLastSeparator(sb.toString(), "^"));								
										bw.newLine();
									}
								}
							}
						}else{
							while((s = br.readLine())!=null){
								if(s!=null&&!s.equals("")){
									// Turns every ^ of the line into |, so "a^b" is looked up as
									// the prefix "a|b".
									list = hbaseUtil.getValueByPrefix(tableName, replaceSeparator(s,"\\^","\\|"));
									StringBuffer sb = null;	
									for(Map<String, String>value:list){
										if(value!=null){
											sb = new StringBuffer();
											for(Map.Entry<String, String> entry:value.entrySet()){
												sb.append(entry.getValue()).append("^");	
												if(flag){
													keys +=entry.getKey()+"^";
												}
											}
											flag = false;
											bw.write(removeLastSeparator(sb.toString(), "^"));
											bw.newLine();
										}
									}						
								}
							}
						}	
						br.close();
						bw.close();
						
						// The header file is named TOPIC.<table>_key_value.txt in the destination
						// directory.
						bw = new BufferedWriter(new FileWriter(dstFilePath+"/"+getOutPutFileName("TOPIC."+tableName+"_key_value.txt")));
						bw.write(removeLastSeparator(keys, "^"));
						bw.close();
						// The input file is deleted only when all its lines were answered and
						// written; after an exception it stays for a later run.
						file.delete();		
						end = System.currentTimeMillis();
						// Duration is reported in whole seconds, truncated.
						LOG.info("查询文件"+tableName+"完成，耗时"+(end-start)/1000+"s");
					} catch (FileNotFoundException e) {						
						e.printStackTrace();
					} catch (IOException e) {						
						e.printStackTrace();
					} finally {
						// The reader and the writers are closed also when the file failed.
						try {
							if(br!=null) br.close();
							if(bw!=null) bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Skips the six-character prefix and stops before the character ahead of "input":
	 * "TOPIC.RealTimeSignal_input_1.txt" gives "RealTimeSignal".
	 */
	private String getTableName(String fileName){
		String tableName = fileName.substring(6,fileName.indexOf("input")-1);
		return tableName;
	}
	
	private String getOutPutFileName(String fileName){
		// Every "input" in the name becomes "output", so "TOPIC.T_input_1.txt" is written as
		// "TOPIC.T_output_1.txt".
		String outputFileName = fileName.replaceAll("input", "output");
		return outputFileName;
	}
	
	/**
	 * Cuts from the last separator on: "a^b^" gives "a^b", a string without the separator comes
	 * back as it is, and "" gives "".
	 */
	private String removeLastSeparator(String s,String separator){
		if(s!=null&&!s.equals("")&&s.indexOf(separator)!=-1){
			return s.substring(0, s.lastIndexOf(separator));
		}
		if(s.indexOf(separator)==-1){
			return s;
		}		
		return "";
	}
	
	/**
	 * separator is a regex and replacement a replacement string. Null or empty input returns "".
	 */
	private String replaceSeparator(String s,String separator,String replacement){
		if(s!=null&&!s.equals("")){
			return s.replaceAll(separator, replacement);
		}
		return "";
	}

	@Override
	public void deleteMember(KVConfig config, String key, String member) {
		redisUtil.deleteMember(key, member);
		
	}

	@Override
	public boolean isMemberInSet(KVConfig config, String key, String member) {		
		return redisUtil.isMemberExist(key, member);
	}

	@Override
	public String getRedisStringValue(KVConfig config, String key) {		
		return redisUtil.getStringByKey(key);
	}

	@Override
	public Set getRedisSetValue(KVConfig config, String key) {
		return redisUtil.getSetByKey(key);
	}

	@Override
	public void commit() {
		redisUtil.sync();		
	}

	@Override
	public synchronized void set(String key, String value) {
		set(key,value,24*60*60*365);
		
	}

	@Override
	public void set(String key, String value, int seconds) {
		set(key, value, seconds,true);		
	}

	@Override
	public void set(String key, String value, int seconds, boolean onKeyExist) {
		this.ex = seconds;
		if(cacheMap==null){
			cacheMap = new HashMap<String, String>();
		}
		// A repeated key replaces its buffered value without growing the map, so rewriting the
		// same keys never triggers a write.
		cacheMap.put(key, value);
		// Writes once distinct buffered keys exceed CACHESIZE, i.e. at CACHESIZE+1. The whole
		// batch gets this call's TTL.
		if(cacheMap.size()>CACHESIZE){
			redisUtil.insert(cacheMap,seconds);
			cacheMap.clear();
		}		
	}

	@Override
	public String get(String key) {
		String value = null;
		// The buffer is read first so values not yet written are visible; only a miss, or a
		// buffered null, goes to Redis.
		if(cacheMap!=null){
			value = cacheMap.get(key);
			if(value==null){
				value = redisUtil.getStringByKey(key);
			}
		}else{
			value = redisUtil.getStringByKey(key);
		}
		
		return value;
	}

	
	
	@Override
	public Set<?> getSet(String key) {
		Set<String> value = null;
		// When the key is buffered, only the buffered members are returned, without those already
		// written to Redis, and the returned set is the buffer's own object.
		if(cacheSetMap!=null){
			value = cacheSetMap.get(key);
			if(value==null){
				value = redisUtil.getSetByKey(key);
			}
		}else{
			value = redisUtil.getSetByKey(key);
		}
		
		return value;
	}

	
	
	@Override
	public int addSetMember(String key, String member,int seconds) {
		this.ex = seconds;
		if(cacheSetMap==null){
			cacheSetMap = new HashMap<String, Set<String>>();
		}
		Set<String> set = cacheSetMap.get(key);
		if(set==null){
			set = new HashSet<String>();
		}		
		set.add(member);		
		cacheSetMap.put(key, set);
		// With CACHESIZE 10000 and ten new members per key, the write happens after 1,000 keys;
		// the call then returns 0 instead of the count.
		cacheSetMapSize++;
		if(cacheSetMapSize>=CACHESIZE){
			redisUtil.insertSet(cacheSetMap,seconds);
			cacheSetMap.clear();
			cacheSetMapSize = 0;
		}
		return cacheSetMapSize;
	}

	@Override
	public boolean isSetMember(String key, String member) {
		boolean flag = false;
		// A buffered hit answers without Redis; a buffer miss still asks Redis, since earlier
		// batches were already written there.
		Set<String> set = cacheSetMap.get(key);
		if(set!=null){
			flag = set.contains(member);
			if(!flag){
				flag = redisUtil.isMemberExist(key, member);
			}
		}else{
			flag = redisUtil.isMemberExist(key, member);
		}		
		return flag;
	}

	@Override
	public void del(String key) {
		cacheMap.remove(key);
		int size = 0;
		// The count falls by the size of the removed set, and the key is also deleted in Redis
		// whether it was buffered or not.
		if(cacheSetMap.get(key)!=null){
			size = cacheSetMap.get(key).size();
		}
		cacheSetMap.remove(key);
		cacheSetMapSize = cacheSetMapSize - size;
		redisUtil.deleteKey(key);	
		
	}

	@Override
	public void del(String key, String member) {
		Set<String> set = cacheSetMap.get(key);
		if(set!=null){
			// The count only falls when the member was buffered; Redis is asked to delete it
			// either way.
			if(set.contains(member)){
				set.remove(member);
				cacheSetMapSize--;
			}
		}
		redisUtil.deleteMember(key, member);
	}

	
	
	@Override
	public void flush() {
		// All leftovers get the TTL of the latest set or addSetMember call, which is 0 if neither
		// ran in this process.
		redisUtil.insertSet(cacheSetMap,ex);
		redisUtil.insert(cacheMap,ex);
		cacheMap.clear();
		cacheSetMap.clear();
		cacheSetMapSize = 0;		
	}

	/**
	 * Buffers 200,000 string keys with a 600-second TTL and 20,000 set keys of ten members each,
	 * flushes, and prints the elapsed whole seconds.
	 */
	public static void main(String[] args) {
		IKVAssistant util = new KVUtil();
		String key = "13800000000";		
		String value = "460,,55066,65535,,,123,123";
		long st = System.currentTimeMillis();
		for(int i=0;i<200000;i++){		
			key = "13800000000"+i;
			util.set(key, value,600);
		}
		key = "55066|65535";
		value = "13800000000";
		for(int i=0;i<20000;i++){
			key = "55066|65535"+i;
			for(int j=0;j<10;j++){
				value = "13800000000"+j;
				util.addSetMember(key, value,600);
			}
			
		}
		util.flush();
		long et = System.currentTimeMillis();
		System.out.println("cost"+((et-st)/1000)+"s");
		
	}
}
