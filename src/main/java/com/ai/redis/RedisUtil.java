package com.ai.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.exceptions.JedisDataException;

public class RedisUtil {
	Jedis jedis = RedisPool.getJedis();
	/**
	 * Writes and batch reads go through this pipeline; single-key calls use the connection
	 * directly.
	 */
	Pipeline p = jedis.pipelined();
	private static final String STRING = "String";
	private static final String HASH = "Hash";
	private static final String LIST = "";
	private static final String SET = "Set";
	private static final String SORTEDSET = "";
	private static final String HYPERLOGLOG = "";

	/**
	 * 批量插入
	 * 
	 * @param list
	 *            List<RedisBean>
	 * */
	public void insert(List<RedisBean> list) {
		for (RedisBean redis : list) {
			String key = redis.getKey();
			String value = redis.getValue();
			String type = redis.getValueType();
			int seconds = redis.getSeconds();
			insert(key, value, type, seconds);
		}
		sync();
	}
	public void insert(Map<String,String> map,int ex){
		for (Map.Entry<String,String> entry:map.entrySet()){
			p.setex(entry.getKey(),ex,entry.getValue());
		}
		sync();
	}
	public void insertSet(Map<String,Set<String>> map,int ex){
		for (Map.Entry<String,Set<String>> entry:map.entrySet()){
			String key=entry.getKey();
			Set<String> set=entry.getValue();
			for (String value:set){
				p.sadd(key,value);
				p.expire(key,ex);
			}
		}
		sync();
	}
	/**
	 * 插入一条数据
	 * 
	 * @param redis
	 *            RedisBean
	 * */
	public void insert(RedisBean redis) {
		String key = redis.getKey();
		String value = redis.getValue();
		String type = redis.getValueType();
		int seconds = redis.getSeconds();
		insert(key, value, type, seconds);
	}

	/**
	 * 向pipeline中插入一条数据
	 * 
	 * */
	public void insert(String key, String value, String type, int seconds) {
		// Only queues the command; nothing reaches Redis until sync. Types other than "String" and
		// "Set" are ignored.
		try {
			if (STRING.equals(type)) {
				p.setex(key,seconds,value);
			} else if (SET.equals(type)) {
				p.sadd(key, value);
				// EXPIRE follows SADD so the key exists; each added member resets the whole set's
				// TTL.
				p.expire(key,seconds);
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * @param key
	 *            String
	 * 
	 * */
	public void deleteKey(String key) {
		jedis.del(key);
	}

	/**
	 * @param key
	 * @param member
	 */
	public void deleteMember(String key, String member) {
		jedis.srem(key, member);
	}

	/**
	 * 返回String类型Key
	 * 
	 * @param key
	 *            String
	 * @return String
	 * */
	public String getStringByKey(String key) {
		return jedis.get(key);
	}

	/**
	 * @param keyList
	 *            List<String>
	 * @return List<Object>
	 */
	public List<Object> getStringByBatch(List<String> keyList) {
		for (String key : keyList) {
			p.get(key);
		}
		// Replies cover every command queued since the last sync, so they match keyList one to one
		// only when nothing else is pending in the pipeline.
		return p.syncAndReturnAll();
	}

	/**
	 * 返回set数据类型key
	 * 
	 * @param key
	 *            String
	 * @return Set<String> key对应set的所有成员
	 * */
	public Set<String> getSetByKey(String key) {
		Set<String> set = jedis.smembers(key);
		return set;
	}

	/**
	 * 判断成员是否存在
	 * 
	 * @param key
	 * @param member
	 * @return boolean
	 */
	public boolean isMemberExist(String key, String member) {
		return jedis.sismember(key, member);
	}

	/**
	 * 同步指令到redis
	 * 
	 * */

	public void sync() {
		// A lost connection, or the first command the server rejected, is thrown to the caller.
		for (Object reply : p.syncAndReturnAll()) {
			if (reply instanceof JedisDataException) {
				throw (JedisDataException) reply;
			}
		}
	}

	public List<Object> getSetByBatch(List<String> keyList) {
		for (String key : keyList) {
			p.smembers(key);
		}
		return p.syncAndReturnAll();
	}

	public Set<String> getKeysByCondition(String condition) {
		if (condition == null || "".equals(condition))
			return jedis.keys("*");
		else
			return jedis.keys(condition);
	}

	// each entry has the form "key^member"
	public void deleteMemberByBatch(List<String> list) {
		for(String s:list) {
			// The caret is escaped because split takes a regex; an entry without "^" throws, and
			// for "k^a^b" only "a" is removed.
			p.srem(s.split("\\^")[0], s.split("\\^")[1]);
		}
		sync();
	}
	
	public List<Object> isKeyExist(List<String> keyList){
		for(String key:keyList){
			p.exists(key);
		}
		return p.syncAndReturnAll();
	}
	
	/**
	 * The connection held so far goes back to its pool, and the pipeline moves to the new one.
	 */
	public void setJedis(Jedis jedis){
		close();
		this.jedis=jedis;
		this.p=jedis.pipelined();
	}

	/**
	 * Gives the connection back to its pool; a second call does nothing.
	 */
	public void close(){
		if(jedis!=null){
			jedis.close();
			jedis=null;
		}
	}
	public static void main(String[] args) {
	}
}
