package com.ai.hbase;

import java.util.List;

/**
 * A column family by name, with its columns.
 */
public class Famliy {

	private String famliy;
	private List<Colum> colums;

	public String getFamliy() {
		return famliy;
	}
	public void setFamliy(String famliy) {
		this.famliy = famliy;
	}
	public List<Colum> getColums() {
		return colums;
	}
	public void setColums(List<Colum> colums) {
		this.colums = colums;
	}
}
