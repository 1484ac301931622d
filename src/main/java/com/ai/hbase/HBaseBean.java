package com.ai.hbase;

import java.util.List;

/**
 * One HBase row: the table it goes to, its rowkey and its families with their columns.
 */
public class HBaseBean {

	private String tableName;
	private String rowkey;
	private List<Famliy> famliy;

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getRowkey() {
		return rowkey;
	}
	public void setRowkey(String rowkey) {
		this.rowkey = rowkey;
	}
	public List<Famliy> getFamliy() {
		return famliy;
	}
	public void setFamliy(List<Famliy> famliy) {
		this.famliy = famliy;
	}
}
