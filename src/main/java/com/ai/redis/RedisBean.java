package com.ai.redis;

/**
 * One Redis entry: key, value, value type ("String" or "Set") and TTL in seconds.
 */
public class RedisBean {

	private String key;
	private String value;
	private String valueType;
	private int seconds;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValueType() {
		return valueType;
	}
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}
