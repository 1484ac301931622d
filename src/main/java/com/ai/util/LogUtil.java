/*
 * Loads log4j settings from etc/log4j.properties under the working directory, then hands back a
 * logger for the given class.
 */
package com.ai.util;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LogUtil {
	private final static String LOGGER4JFILE="log4j.properties";
	/**
	 * 加载log4j.properties文件
	 * */
	public static Logger getLogger(Class<?> clazz){
		// Runs on every call, so the file is reread each time.
		PropertyConfigurator.configure(System.getProperty("user.dir")+"/etc/"+LOGGER4JFILE);
		System.out.println("user.dir is "+System.getProperty("user.dir"));
		Logger logger = Logger.getLogger(clazz);
	    return logger;
	}
	
}
