package com.ai.redis;

import com.ai.ParamUtil;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * One connection pool per Redis address. The pools have no upper bound, because a KVUtil keeps
 * the connection of its RedisUtil for its whole life.
 */
public class RedisPool {

	private static Map<String, JedisPool> pools = new HashMap<String, JedisPool>();

	/**
	 * A connection to REDIS_IP and REDIS_PORT of etc/KVConf.conf.
	 */
	public static Jedis getJedis() {
		ParamUtil paramUtil = ParamUtil.getInstance();
		return getJedis(paramUtil.redisIp, paramUtil.redisPort);
	}

	public synchronized static Jedis getJedis(String ip, int port) {
		String address = ip + ":" + port;
		JedisPool pool = pools.get(address);
		if (pool == null) {
			JedisPoolConfig config = new JedisPoolConfig();
			config.setMaxTotal(-1);
			pool = new JedisPool(config, ip, port);
			pools.put(address, pool);
		}
		return pool.getResource();
	}
}
