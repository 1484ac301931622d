package com.ai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * size counts the distinct keys: put adds one for a new key, remove takes one off for a key it
 * holds.
 */
public class MemBuffer<K, T> {
	
	private int size;
	private Map<String, T> map;
	
	public MemBuffer() {
		if(map==null){
			map = new HashMap<String, T>();
		}
	}
	
	public void put(String key,T value){
		if(!map.containsKey(key)){
			size++;
		}
		map.put(key, value);
	}
	
	public T get(String key){
		return map.get(key);
	}
	
	public void remove(String key){
		if(map.containsKey(key)){
			size--;
		}
		map.remove(key);
	}

	public int getSize() {
		return size;
	}

	public static void main(String[] args) {
		MemBuffer<String, String> m = new MemBuffer<String, String>();
		m.put("1", "1");
		m.remove("1");
		
		MemBuffer<String,Set> m1 = new MemBuffer<String, Set>();
		Set<String> set = new HashSet<String>();
		set.add("2");
		m1.put("2", set);
		m1.remove("2");
	}

}
