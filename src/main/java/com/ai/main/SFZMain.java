/*
 * Reads each MUD.DIM_LAC_CI_ txt file, where a line gives an id, a lac and ci pair and an optional
 * minute limit, and looks up in Redis the set of MDNs stored under each "lac|ci" key. Each MDN's
 * own string value is then fetched; the MDN is kept only if that value names the same lac|ci and
 * its timestamp falls within the line's limit. Lines flow from deal, which buffers keys, to
 * searchLacCi, which buffers MDNs, to checkMdn, which fills MDNCHECK; the paired lists must stay
 * index-aligned and are cleared after each batch. Kept records go to a TOPIC.XL_USER_Location_
 * file, and the input is deleted once that succeeds.
 */
package com.ai.main;

import com.ai.ParamUtil;
import com.ai.redis.RedisUtil;
import com.ai.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SFZMain {

	RedisUtil redisUtil = null;

	private static Logger LOG = LogUtil.getLogger(SFZMain.class);
	
	/**
	 * Number of pending MDNs that triggers checkMdn inside searchLacCi; searchLacCi sets it on
	 * every call.
	 */
	private static int BATCHSIZE = 10000 ;
	
	/**
	 * LACCISIZE counts lines accepted by deal, MDNSIZE counts records that passed checkMdn, and
	 * TOTALMDN sums the sizes of all MDN sets fetched.
	 */
	private static int LACCISIZE = 0 ;

	private static int MDNSIZE = 0 ;
	
	private static int TOTALMDN = 0;
	
	/**
	 * These static collections are shared by all instances. resetCounter clears them, and the
	 * pending lists, after each file.
	 */
	private static Set<String> MDNEXIST = new HashSet<String>();
	
	/**
	 * Holds the output lines; as a Set it drops duplicate records, so MDNSIZE can exceed its size.
	 */
	private static Set<String> MDNCHECK = new HashSet<String>();
	
	Date currentDate ;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	BufferedReader br = null;
	BufferedWriter bw = null;
	
	Set<String> set = null;
	
	/**
	 * idListLacci and keyList are paired by index, holding "id,minutes" and "lac|ci" for one line;
	 * idListMdn and mdnList are paired too, holding "id,minutes,lac|ci" and one MDN.
	 */
	List<String> idListLacci = new ArrayList<String>();
	List<String> idListMdn = new ArrayList<String>();
	List<String> mdnList = new ArrayList<String>();
	List<String> keyList = new ArrayList<String>();
	/**
	 * @功能 对指定目录下的文件进行批量查询
	 * @param sourceFilePath
	 * @param dstFilePath 最终校验通过文件输出目录
	 */
	public void getValueByFile(String sourceFilePath, String dstFilePath) {

		File sourceFile = new File(sourceFilePath);
		
		// A null output path falls back to the input directory.
		if(dstFilePath == null){
			dstFilePath = sourceFilePath;
		}
		
		if (sourceFile.isDirectory()) {

			// 从指定目录下获取所有MUD.DIM_LAC_CI_的文件
			File[] files = sourceFile.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.getName().startsWith("MUD.DIM_LAC_CI_") && pathname.getName().endsWith("txt")) {

						return true;
					}

					return false;
				}
			});
			
			if (files.length > 0) {

				// 遍历该目录下的所有文件并处理
				for (File file : files) {
					
					try {
					
						redisUtil = new RedisUtil();
						long start = System.currentTimeMillis();
						String line;
						br = new BufferedReader(new FileReader(file));
						bw = new BufferedWriter(new FileWriter(dstFilePath + "/" +getOutPutFileName(file.getName())));
						
						// Taken once per file, so every time check in the file compares against
						// when the file's processing started.
						currentDate = new Date();
						while ((line = br.readLine()) != null) {
	    	                 
						   if(line != null && !line.equals("")){
							   
							  deal(line);
						   }
						}
		                
						
						// Keys left below the 100-key threshold are looked up here; since
						// searchLacCi(true) checks each MDN at once, the leftover MDN check below
						// only finds work when no keys were pending.
						if(keyList.size() > 0){
							searchLacCi(true);
						}
						
						// 校验剩余未满一批的MDN
						if(mdnList.size() > 0){
							checkMdn();
						}
						
						writeToFile(bw,MDNCHECK);
						
						LOG.info(dstFilePath + "/" +getOutPutFileName(file.getName()) + "文件写入完毕");
						br.close();
						bw.close();
						
						long end = System.currentTimeMillis();
						
						LOG.info("查询的LACCI的数量为："+LACCISIZE+"个，查询出的MDN的数量为:"+TOTALMDN+"个,不为空的MDN数量为："+MDNEXIST.size()+"个,反向验证后的MDN的数量为："+MDNSIZE+"个，最终写入文件的MDN的数量为："+MDNCHECK.size());
						LOG.info("查询文件" + file.getName() + "完成，耗时" + (end - start) / 1000 + "s");
						
						this.resetCounter();
						
						// Reached only when the output was written without an exception.
						file.delete();
					
					} catch (FileNotFoundException e) {
						LOG.error(e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						LOG.error(e.getMessage());
						e.printStackTrace();
					}catch (ParseException e) {
						LOG.error(e.getMessage());
						e.printStackTrace();
					} catch (NumberFormatException e) {
						LOG.error("文件内容格式异常："+e.getMessage());
						e.printStackTrace();
					}finally{
						// The input file stays when processing threw. Its pending keys and results
						// are dropped, and its connection, reader and writer given back, either way.
						this.resetCounter();
						if(redisUtil != null) redisUtil.close();
						try {
							if(br != null) br.close();
							if(bw != null) bw.close();
						} catch (IOException e) {
							LOG.error(e.getMessage());
						}
					}
				}

			}

		}

	}

	/**
	 * Empties the per-file counters and every pending batch so the next file starts from zero.
	 */
	private void resetCounter() {
		LACCISIZE = 0 ;

		MDNSIZE = 0 ;
		
		TOTALMDN = 0;
		
		MDNEXIST.clear();
		
		MDNCHECK.clear();
		
		keyList.clear();
		
		idListLacci.clear();
		
		mdnList.clear();
		
		idListMdn.clear();
		
	}
	
	private void deal(String line) throws ParseException,NumberFormatException {
		
	      // The line format is id^lac^ci[^minutes], and -1 keeps trailing empty fields. For
	      // example, "7^123^456^30" adds "7,30" and the key "123|456". A non-numeric minutes value
	      // throws NumberFormatException and ends the file, which stays in place.
	      String[] params = line.split("\\^",-1);
	      
	      // Lines with fewer than three ^-separated fields are skipped without counting.
	      if(params.length >= 3){
	    	  
	    	  String timeLimit = "720"; 
	    	  
	    	  if(params.length >= 4 && !params[3].equals("")){
	    		  
	    		  timeLimit = params[3];
	    		  
	    		  // Missing, empty or out-of-range limits (outside 1..720) become 720 minutes.
	    		  if(Integer.parseInt(timeLimit) < 1 || Integer.parseInt(timeLimit) > 720){
	    			  
	    			  timeLimit = "720";
	    		  }
	    	  }
	    	  
	    	  idListLacci.add(params[0] + "," + timeLimit);
	    	  
	    	  keyList.add(params[1] +"|"+params[2]);
	    	  
	    	  LACCISIZE++;
	    	  
	    	  // Lac|ci keys go to Redis in batches of 100.
	    	  if(keyList.size() >= 100){
	    		  
	    		  searchLacCi(false);
	    	  }
	      }
	      
		
	}
	
	
	/**
	 * With isAll true the batch size is 0, so each MDN added triggers checkMdn at once, one Redis
	 * call per MDN; false uses 10000. listSet entry i is cast to a Set of MDNs and belongs to
	 * keyList entry i.
	 */
	private void searchLacCi(boolean isAll) throws ParseException{
		
		  if(isAll){
			  BATCHSIZE = 0;
		  }else{
			  BATCHSIZE = 10000;
		  }
		List<Object> listSet = redisUtil.getSetByBatch(keyList);
		for(int i=0;i<listSet.size();i++){
			
			String lacCi = keyList.get(i);
			String idAndTime = idListLacci.get(i);
			set = (Set<String>) listSet.get(i);
			
			TOTALMDN += set.size();
			
			for(String mdn : set){
				
				// Each MDN carries its line's id, limit and queried lac|ci so checkMdn can still
				// match it after the key lists are cleared.
				idListMdn.add(idAndTime+","+lacCi);
				
				mdnList.add(mdn);
				
				if(mdnList.size() >= BATCHSIZE){
					
					checkMdn();
				}
				
				
			}
			
		}
		
		keyList.clear();
		
		idListLacci.clear();
	}
	
	/**
	 * Fetches the values of all pending MDNs in one batch; value j belongs to mdnList j and
	 * idListMdn j. Null values and values with fewer than 8 comma fields are dropped without
	 * counting.
	 */
	private void checkMdn() throws ParseException{
		
		StringBuffer sb = null;
		List<Object> valueList = redisUtil.getStringByBatch(mdnList);
		String value = null;
		for(int j=0;j<valueList.size();j++){
			value = (String) valueList.get(j);
			
			if(value != null){
				
				String[] valueArray = value.split(",",-1);
				
				if(valueArray.length >= 8){
					
					// The value is comma separated: fields 2 and 3 form lac|ci, and field 7 is a
					// yyyyMMddHHmmss timestamp.
					String mdnLacCi = valueArray[2] + "|" + valueArray[3];
					
					String mdnTime = valueArray[7];
					
					// An entry "7,30,123|456" gives lac|ci "123|456", id "7" and limit "30".
					String lacci = idListMdn.get(j).split(",")[2];
					
					if(lacci.equals(mdnLacCi)){
						
						String mdnid = idListMdn.get(j).split(",")[0];
						
						String timeLimit = idListMdn.get(j).split(",")[1];
						
						if(isWithinTimeLimit(mdnTime,timeLimit)){
							
							sb = new StringBuffer();
							
							sb.append(mdnid).append("^");
							
							sb.append(mdnList.get(j));
							
							// Filed lists value field indexes separated by commas; for id 7, MDN m
							// and Filed "4,5" the record is "7^m^" plus value fields 4 and 5
							// joined by ^.
							String fields = ParamUtil.getInstance().Filed;
							
							if(fields != null && !"".equals(fields.trim())){
								
								String []fieldsArray = fields.split(",",-1);
								
								for(int k=0;k<fieldsArray.length;k++){
									
									sb.append("^").append(valueArray[Integer.parseInt(fieldsArray[k])]);
								}
							}
							
							MDNSIZE++;
							
							MDNCHECK.add(sb.toString());
							
						}
					}else{
						
						// Collects MDNs whose stored lac|ci differs from the queried one; only its
						// size is logged.
						MDNEXIST.add(mdnList.get(j));
					}
					
				}
				
			}
		}

		mdnList.clear();
		
		idListMdn.clear();
		
	
	}
	
	/**
	 * Returns true when the MDN timestamp is less than timeLimit minutes before currentDate. For
	 * example, timeLimit 30 gives a window of 1,800,000 ms. currentDate is fixed once per file.
	 */
	private boolean isWithinTimeLimit(String mdnTime,String timeLimit) throws ParseException{
		
		long mdnTimeLong = sdf.parse(mdnTime).getTime();
		
		// Limits are at most 720 minutes, so the window tops out at 43,200,000 ms, within int
		// range; a timestamp after currentDate gives a negative difference and passes.
		if(this.currentDate.getTime() - mdnTimeLong < Integer.parseInt(timeLimit)*60*1000){
			return true;
		}
		
		return false;
	}
	
	
	private void writeToFile(BufferedWriter bw,Set<String> set) throws IOException{
		for(String txt : set){
			bw.write(txt);
			bw.newLine();
		}
	}


	private String getOutPutFileName(String fileName){
		
		// "." in the pattern matches any character; "MUD.DIM_LAC_CI_a.txt" becomes
		// "TOPIC.XL_USER_Location_a.txt".
		String outputFileName = fileName.replaceAll("MUD.DIM_LAC_CI_", "TOPIC.XL_USER_Location_");
		return outputFileName;
	}
	
	
	public static void main(String[] args) {

		SFZMain sfz = new SFZMain();
		String inputPath = null;
		String outputPath = null;
		
		// With no arguments it prints usage and exits with status 1; one argument serves as both
		// paths, and arguments past the second are ignored.
		if (args.length == 0) {
			System.out.println("需要传入输入输出的路径，输入路径必须，输出路径可为空");
			System.out.println("如果输出路径为空，则默认输出到输入路径");
			System.exit(1);
		} else if (args.length == 1) {
			inputPath = args[0];
			outputPath = args[0];
		} else if (args.length >= 2) {
			inputPath = args[0];
			outputPath = args[1];
		}
		System.out.println("输入路径为：" + inputPath + ";输出路径为：" + outputPath);
		
		sfz.getValueByFile(inputPath,outputPath);
		
	}

}
