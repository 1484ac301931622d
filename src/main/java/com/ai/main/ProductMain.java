/*
 * Reads every matching txt file in an input directory, sends its non-empty lines as one batch to
 * HBase, and writes each line back to an output file with a tab and a result flag appended.
 * getFile picks the files by name prefix. searchProductByFile checks the lines as keys of one
 * table, and updateMdnProductByFile inserts them into another. Both reuse the hbaseUtil, br and bw
 * fields, which are reassigned for each file, and main chooses the mode from its first argument.
 */
package com.ai.main;

import com.ai.hbase.HbaseUtil;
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

/**
 * @功能 用于批量的产品包的查询和更新操作
 */
public class ProductMain {
	
	HbaseUtil hbaseUtil = null;

	private static Logger LOG = LogUtil.getLogger(ProductMain.class);

	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");

	BufferedReader br = null;
	BufferedWriter bw = null;
	
	private static final int SEARCHTYPE = 1;
	private static final int UPDATETYPE = 2;
	
	/**
	 * Returns the files whose names start with filterString and end in "txt" (no dot is required),
	 * or null when sourceFilePath is not a directory; callers skip all work on null or on an empty
	 * array.
	 */
	public File[] getFile(final String sourceFilePath,final String filterString){
		
		File sourceFile = new File(sourceFilePath);
		
		if (sourceFile.isDirectory()) {

			// 从指定目录下获取以filterString开头的txt文件
			File[] files = sourceFile.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {

					if (pathname.getName().startsWith(filterString) && pathname.getName().endsWith("txt")) {

						return true;
					}

					return false;
				}
			});
			
			return files;
		}
		
		return null;
	}
	
	
	/**
	 * @功能 对指定目录下的文件进行批量查询
	 * @param sourceFilePath
	 * @param dstFilePath  最终产品包文件输出目录
	 */
	public void searchProductByFile(String sourceFilePath, String dstFilePath) {

		File[] files = getFile(sourceFilePath,"Product");
		
		if (files != null && files.length > 0) {

			// 遍历该目录下的所有文件并处理
			for (File file : files) {

				try {
					// A new HbaseUtil is created for each input file.
					hbaseUtil = new HbaseUtil();
					br = new BufferedReader(new FileReader(file));
					String line;
					List<String> list = new ArrayList<String>();
					while ((line = br.readLine()) != null) {

						// Blank lines get no output line; result index i lines up with list index
						// i only because list keeps the non-blank lines in read order.
						if (line != null && !line.equals("")) {
							
							// 添加到元素列表中
							list.add(line);
						}
					}
					br.close();

					// 批量查询
					Boolean[] exists = hbaseUtil.isKeyExsit("t_prct_scheme_hbase", list);

					// Each line becomes key, tab, then 1 if found and 0 otherwise; "abc" found
					// gives "abc\t1".
					for (int i = 0; i < exists.length; i++) {
						String result = list.get(i) + "\t" + convertBooleanToInt(exists[i]);
						list.set(i, result);
					}

					// 输出文件
					writeListToFile(dstFilePath + "/" + getOutPutFileName(file.getName()), list);
					
					
				} catch (Exception e) {
					// A failure only logs and moves on to the next file, so one bad file leaves no
					// output for it but does not stop the rest.
					LOG.error(e.getMessage());
					e.printStackTrace();
				}

			}

		}	
		
	}
	
	
	/**
	 * @功能 对指定目录下的文件进行用户产品包的批量更新操作
	 * @param sourceFilePath
	 * @param dstFilePath  最终产品包文件输出目录
	 */
	public void updateMdnProductByFile(String sourceFilePath, String dstFilePath) {

		File []files = getFile(sourceFilePath,"Mdn");
		
		if (files != null && files.length > 0) {

			// 遍历该目录下的所有文件并处理
			for (File file : files) {

				try {
					hbaseUtil = new HbaseUtil();
					br = new BufferedReader(new FileReader(file));
					String line;
					List<String> list = new ArrayList<String>();
					while ((line = br.readLine()) != null) {

						if (line != null && !line.equals("")) {
							
							// 添加到元素列表中
							list.add(line);
						}
					}
					br.close();

					// 批量更新用户产品包
					boolean []results = hbaseUtil.insertByBatch("t_user_prct_scheme_hbase", list);

					for (int i = 0; i < results.length; i++) {
						// The flag is the reverse of search's: 0 means the insert for that line
						// succeeded, 1 means it failed.
						String result = list.get(i) + "\t" + (results[i]?0:1);
						list.set(i, result);
					}

					// 输出文件
					writeListToFile(dstFilePath + "/" + getOutPutFileName(file.getName()), list);
					
				} catch (Exception e) {
					LOG.error(e.getMessage());
					e.printStackTrace();
				}

			}

		}	
		
	}
	
	

	private int convertBooleanToInt(boolean flag) {

		return flag ? 1 : 0;
	}
	
	private String getOutPutFileName(String fileName){
		
		// Every "input" becomes "output", so "Product_input.txt" becomes "Product_output.txt".
		String outputFileName = fileName.replaceAll("input", "output");
		return outputFileName;
	}
	
	
	/**
	 * Writes one list element per line and replaces any existing file; write errors are only
	 * printed, and the writer is closed in finally.
	 */
	private void writeListToFile(String output,List<String> list){
		
		try {
			bw = new BufferedWriter(new FileWriter(output));
			for (int i = 0; i < list.size(); i++) {

				bw.write(list.get(i));
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.close();
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		
	}

	public static void main(String[] args) {

		ProductMain pm = new ProductMain();
		long start = System.currentTimeMillis();
		String type = "search";
		String inputPath = null;
		String outputPath = null;
		
		// Fewer than two arguments print usage and exit with status 1; with two, the input path is
		// also the output path; arguments past the third are ignored.
		if (args.length <= 1) {
			System.out.println("需要传入类型及输入输出的路径，类型输入路径必须，输出路径可为空");
			System.out.println("如果输出路径为空，则默认输出到输入路径");
			System.exit(1);
		} else if (args.length == 2) {
			type = args[0];
			inputPath = args[1];
			outputPath = args[1];
		} else if (args.length >= 3) {
			type = args[0];
			inputPath = args[1];
			outputPath = args[2];
		}
		System.out.println("类型：" + type + "输入路径为：" + inputPath + ";输出路径为：" + outputPath);
		
		if(type.equals("search")){
			pm.searchProductByFile(inputPath, outputPath);
		}else if(type.equals("update")){
			pm.updateMdnProductByFile(inputPath, outputPath);
		}else{
			// Any type other than "search" or "update" does no file work, but the elapsed time is
			// still logged.
			System.err.println("错误的类型！可选类型：search or update");
		}
		
		long end = System.currentTimeMillis();
		
		// Elapsed time is truncated to whole seconds, so 2,500 ms logs as 2s.
		LOG.info("操作文件完成，耗时" + (end - start) / 1000 + "s");
		
	}

}
