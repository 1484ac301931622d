/*
 * Takes input and output paths from the arguments and passes them to KVUtil.getValueByFile; with
 * none it prints usage and exits with status 1.
 */
package com.ai.main;

import com.ai.IKVUtil;
import com.ai.KVUtil;

public class KVMain {
	
	public static void main(String[] args) {
		String inputPath = null;
		String outputPath = null;
		if(args.length==0){
			System.out.println("需要传入输入输出的路径，输入路径必须，输出路径可为空");
			System.out.println("如果输出路径为空，则默认输出到输入路径");
			System.exit(1);
		}else if(args.length==1){
			inputPath = args[0];
			outputPath = args[0];
		}else if(args.length>=2){
			inputPath = args[0];
			outputPath = args[1];
		}
		IKVUtil util = new KVUtil();
		util.getValueByFile(inputPath, outputPath);
	}
}
