package com.ai.hbase;

/**
 * A column: its qualifier name, its value and the separator that joins the input fields it takes.
 */
public class Colum {

	private String columName;
	private String value;
	private String split;

	public String getColumName() {
		return columName;
	}
	public void setColumName(String columName) {
		this.columName = columName;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getSplit() {
		return split;
	}
	public void setSplit(String split) {
		this.split = split;
	}
}
