/*
 * Runs single HBase operations on tables taken from HBasePool's shared connection: writing one row
 * across several families and columns, batch-writing "key^value" strings into family f, column
 * product, creating a table, reading a row, scanning by key prefix, deleting a row and checking
 * keys for existence. Each method gets its table from HBasePool.getHtable, makes one client call
 * and closes the table. IOExceptions are printed and end in a null, empty or all-false result.
 * Read results become maps from column qualifier to value, plus a "rowkey" entry.
 */
package com.ai.hbase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.PrefixFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class HbaseUtil {

	HBasePool pool = new HBasePool();
	
	/**
	 * 插入或修改一条数据，支持多列族，多列
	 * @param bean 表名、rowkey及列族列数据
	 */
	public void insert(HBaseBean bean){
		HTable table = (HTable) HBasePool.getHtable(bean.getTableName());
		// String.getBytes here and new String in the readers both use the platform default
		// charset, so stored text round-trips only between hosts with the same default.
		Put put = new Put(bean.getRowkey().getBytes());
		
		List<Famliy> famliyList = bean.getFamliy();
		
		// All columns of all families go into one Put, so the row is sent in one call; a family
		// with no columns adds nothing.
		for(Famliy f : famliyList){
			List<Colum> colums = f.getColums();
			for (Colum colum : colums) {
				put.add(f.getFamliy().getBytes(), colum.getColumName().getBytes(), colum.getValue().getBytes());
			}
		}
		
		try {
			table.put(put);
			table.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * insert data by batch
	 * @param tableName
	 * @param list
	 * @return
	 */
	public boolean[] insertByBatch(String tableName , List<String> list){
		HTable table = (HTable) HBasePool.getHtable(tableName);
		boolean[] flag = new boolean[list.size()];
		List<Put> putList = new ArrayList<Put>();
		try{
			for(int i =0;i<list.size();i++){
				// Splitting with limit -1 keeps empty fields: "k1^v1" gives key k1 and value v1,
				// "k1^" gives an empty value, and an entry without "^" makes [1] throw
				// ArrayIndexOutOfBoundsException out of the method.
				String key=list.get(i).split("\\^",-1)[0];
				String value=list.get(i).split("\\^",-1)[1];
				Put put = new Put(key.getBytes());
				put.add("f".getBytes(),"product".getBytes(), value.getBytes());
				putList.add(put);
				// True here only means the entry was queued; the whole list is written afterwards
				// in one call.
				flag[i]=true;
			}
			table.put(putList);
			table.close();
			return flag;
		} catch (IOException e) {
			e.printStackTrace();
			// When the batch put throws, a fresh array reports every entry as false.
			flag = new boolean[list.size()];
		}

		return flag;
	}
	
	public void createTable(String tableName,String columnFamily){
		try {
			HBaseAdmin admin = new HBaseAdmin(HBasePool.getConfigration());  
			if (admin.tableExists(tableName)) { 
			    System.out.println("table exists!");  
			} else {  
			    HTableDescriptor tableDesc = new HTableDescriptor(tableName);  
			    tableDesc.addFamily(new HColumnDescriptor(columnFamily));
			    admin.createTable(tableDesc);  
			    System.out.println("create table success!");  
			}  
			admin.close();
		} catch (MasterNotRunningException e) {
			e.printStackTrace();
		} catch (ZooKeeperConnectionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过rowkey查询单条数据
	 * @param tableName
	 * @param key rowkey
	 * @return map(key,value)
	 */
	public Map<String , String> getValueByKey(String tableName, String key){
		Map<String , String> map = null;
		HTable table = (HTable) HBasePool.getHtable(tableName);
		Get g = new Get(Bytes.toBytes(key));    
		try{
			Result r = table.get(g);    
			table.close();
			// A missing row gives an empty Result, so map stays null and callers get null rather
			// than an empty map.
			if(r.size() >0){
				map = new HashMap<String , String>();
				map.put("rowkey", key);
				for (Cell kv : r.rawCells()) {   
					// Only the qualifier becomes the key, so same-named columns in different
					// families, or a column named rowkey, overwrite each other and the last cell
					// wins.
					map.put(new String(CellUtil.cloneQualifier(kv)), new String(CellUtil.cloneValue(kv)));
				}   
				return map;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * filter查询prefix查询,只支持rowkey的过滤
	 * @param tableName
	 * @param key
	 * @return
	 */
	public List<Map<String , String>> getValueByPrefix(String tableName, String key){
		Map<String , String> map = null;
		List<Map<String , String>> list  = null;
		HTable table = (HTable) HBasePool.getHtable(tableName);
		
		// The scan sets no start row, so it reads from the start of the table and the filter keeps
		// rows whose key begins with the bytes of key.
		Filter filter = new PrefixFilter(key.getBytes());    
	    Scan scan = new Scan();    
	    scan.setFilter(filter);
	    
	    try {
			ResultScanner rs = table.getScanner(scan);
			// The list is made only once the scanner opens, so a failed getScanner returns null
			// while a prefix matching no rows returns an empty list.
			list = new ArrayList<Map<String,String>>();
			for (Result r : rs) {
				map = new HashMap<String , String>();
				map.put("rowkey", new String(r.getRow()));
				for (Cell kv : r.rawCells()) {
					map.put(new String(CellUtil.cloneQualifier(kv)), new String(CellUtil.cloneValue(kv)));
				}
				list.add(map);
			}
			rs.close();
			table.close();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return list;    
	}
	
	/**
	 * 删除一条数据
	 * @param tableName
	 * @param key rowkey
	 */
	public void deleteByKey(String tableName, String key){
		HTable table = (HTable) HBasePool.getHtable(tableName);
		// A Delete holding only the rowkey removes every family and column of that row.
		Delete delete = new Delete(key.getBytes());
		try {
			table.delete(delete);
			table.close();
		} catch (IOException e) {
			e.printStackTrace();   
		}
	}
	
	/**
	 * 验证keyList在tableName中是否存在
	 * @param tableName 表名
	 * @param keyList   key的集合
	 * @return          Boolean[]，true，存在；false，不存在；以keyList的顺序为基准
	 */
	public Boolean[] isKeyExsit(String tableName, List<String> keyList){
		HTable table = (HTable) HBasePool.getHtable(tableName);
		List<Get> getList = new ArrayList<Get>();
		Boolean[] results = new Boolean[keyList.size()];
		for(int i=0;i<keyList.size();i++){
			Get get = new Get(keyList.get(i).getBytes());
			getList.add(get);
		}
		try{
			// exists gives one Boolean per Get in keyList order; if it throws, results keeps its
			// initial nulls.
			results = table.exists(getList);
			table.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}
	
	public static void main(String[] args) {
		HbaseUtil hu = new HbaseUtil();
		Map<String, String> map =  hu.getValueByKey("t_prct_scheme_hbase", "2G|10000071_1176");
		// An absent row prints 0.
		System.out.println(map == null ? 0 : map.size());
	}
}
