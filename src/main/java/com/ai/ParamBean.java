/*
 * Holds one private data source name and has no accessors.
 */
package com.ai;

public class ParamBean {
	
	private String dataSource;	
}
