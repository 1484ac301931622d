/*
 * Reads each MUD.DIM_MDN_ text file in an input directory, looks up each line's MDN in Redis in
 * batches and writes the found values to a matching TOPIC.XL_USER_Location_ file in the output
 * directory. getMDNByFile opens a RedisUtil, reader and writer per file. deal queues each line's
 * id and MDN, and searchMdn looks up and writes the batch when it reaches BATCHSIZE (10000) and
 * once more at end of file. These methods share the reader, writer, RedisUtil and lists as
 * instance fields, so an instance handles one file at a time. A file is deleted only after it has
 * been fully written.
 */
package com.ai.main;

import com.ai.redis.RedisUtil;
import com.ai.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MdnSearchMain {

	RedisUtil redisUtil=null;
	private static Logger LOG = LogUtil.getLogger(MdnSearchMain.class);
	private static int BATCHSIZE=10000;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
	BufferedReader br =null;
	BufferedWriter bw =null;
	List<String> mdnList = new ArrayList<String>();
	List<String> idList = new ArrayList<String>();
	//输入输出路径均为文件夹(目录)，
	public void getMDNByFile(String input , String output) {
		File sourceFile = new File(input);
		if(sourceFile.isDirectory()){
			File[] files = sourceFile.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// The suffix test has no dot, so any name ending in txt after the prefix
					// passes.
					if(pathname.getName().startsWith("MUD.DIM_MDN_")&&pathname.getName().endsWith("txt")){
						return true;
					}
					else return false;
				}
			});
			if(files.length>0){
				for(File file : files){
					try {
						redisUtil = new RedisUtil();
						
						long start = System.currentTimeMillis();
						br = new BufferedReader(new FileReader(file));
						bw = new BufferedWriter(new FileWriter(output+"/"+getOutPutFileName(file.getName())));
						String s= null;
						while((s=br.readLine())!=null){
							if(s!=null&&!s.equals("")){
								deal(s);
							}
						}
						if(mdnList.size()>0){
							searchMdn();
						}
						br.close();
						bw.close();
						long end = System.currentTimeMillis();
						LOG.info("查询文件"+file.getName()+"完成，耗时"+(end-start)/1000+"s");
						file.delete();
					} catch (Exception e) { 
						LOG.error(e.getMessage());
						e.printStackTrace();
					} finally {
						// The MDNs still pending from a failed file are dropped, and the connection,
						// reader and writer given back, so the next file starts clean.
						idList.clear();
						mdnList.clear();
						if(redisUtil!=null) redisUtil.close();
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
	
	private void deal(String s) throws IOException {
		// For "id^mdn^rest", params[0] is the id and params[1] the MDN; a line without "^" gives
		// one field and is skipped.
		String[] params=s.split("\\^",-1);
		if(params.length>=2){
			idList.add(params[0]);
			mdnList.add(params[1]);
			//如果达到批量，就去redis中批量的查询mdn信息
			if(mdnList.size()>=BATCHSIZE){
				searchMdn();
			}
		}
	}

	private void searchMdn() throws IOException {
			List<Object> listString = redisUtil.getStringByBatch(mdnList);
			// Values come back in mdnList order, so index i pairs with mdnList.get(i); an MDN with
			// no value writes nothing. MDN m1 with value "a,b,c" writes "m1^a^b^c".
			for(int i=0;i<listString.size();i++){
				if(listString.get(i)!=null){
					String s = (String) listString.get(i);
					s=s.replaceAll(",", "^");
					s=mdnList.get(i)+"^"+s;
					bw.write(s);
					bw.newLine();
				}
			}
			
		// A failed write ends the file, which then stays in place.
		idList.clear();
		mdnList.clear();
	}
	
	private String getOutPutFileName(String fileName){
		// replaceAll reads its first argument as a regex, so the dot matches any character;
		// "MUD.DIM_MDN_x.txt" becomes "TOPIC.XL_USER_Location_x.txt".
		String outputFileName = fileName.replaceAll("MUD.DIM_MDN_", "TOPIC.XL_USER_Location_");
		return outputFileName;
	}
	
	public static void main(String[] args) {
		MdnSearchMain ms = new MdnSearchMain();
		String inputPath = null;
		String outputPath = null;
		System.out.println("输入路径为："+inputPath+";输出路径为："+outputPath);
		// Both paths are fixed to the relative directory test, and command-line arguments are not
		// read.
		inputPath = "test";
		outputPath = "test";
		ms.getMDNByFile(inputPath, outputPath);
	}

}
