/*
 * Checks KVUtil against a live Redis. It covers the IKVAssistant buffer that holds writes until
 * flush or until the cache size fills, the datasource-driven insertIntoKV and commit, a full run
 * of KVUtil.main, and commit failing when Redis rejects a queued write. The shared redis
 * connection reads what actually reached the server, and clean() deletes every key the tests use
 * and gives the connection back.
 */
package com.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.redis.RedisPool;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisDataException;

public class KVUtilRedisTest {

	private final Jedis redis = RedisPool.getJedis();

	@After
	public void clean() {
		redis.del("19940000001", "9401|1", "kv:string", "kv:set");
		redis.close();
	}

	@Test
	public void assistantBuffersWritesUntilFlushThenStoresThemWithTheirTtl() {
		IKVAssistant util = new KVUtil();
		util.set("kv:string", "v", 600);
		assertEquals(1, util.addSetMember("kv:set", "m1", 600));
		assertEquals("v", util.get("kv:string"));
		assertEquals(Collections.singleton("m1"), util.getSet("kv:set"));
		assertTrue(util.isSetMember("kv:set", "m1"));
		// Reads through the assistant already see the buffered values, but the server has nothing
		// until flush.
		assertNull(redis.get("kv:string"));

		util.flush();

		assertEquals("v", redis.get("kv:string"));
		// The 600-second TTL travels with the flushed value.
		assertTrue(redis.ttl("kv:string") > 500);
		assertEquals(Collections.singleton("m1"), redis.smembers("kv:set"));
		assertTrue(redis.ttl("kv:set") > 0);
		assertTrue(util.isSetMember("kv:set", "m1"));
		util.del("kv:set", "m1");
		// Removing the only member empties the set, so Redis drops the key itself.
		assertFalse(redis.exists("kv:set"));
		util.del("kv:string");
		assertNull(util.get("kv:string"));
	}

	@Test
	public void assistantWritesWithoutFlushOncePastTheCacheSize() {
		IKVAssistant util = new KVUtil();
		int cacheSize = ParamUtil.getInstance().cacheSize;
		// cacheSize - 1 members stay buffered; the next call pushes the set out without a flush
		// and returns 0, where the buffered call above returned 1.
		for (int i = 1; i < cacheSize; i++) {
			util.addSetMember("kv:set", "m" + i, 600);
		}
		assertFalse(redis.exists("kv:set"));
		assertEquals(0, util.addSetMember("kv:set", "m0", 600));
		assertEquals(cacheSize, redis.scard("kv:set").intValue());

		util.set("kv:string", "v", 600);
		// After cacheSize more string writes, kv:string is expected on the server with a TTL no
		// higher than 60 instead of its own 600.
		for (int i = 0; i < cacheSize; i++) {
			util.set("kv:string" + i, "v", 60);
		}
		assertEquals("v", redis.get("kv:string"));
		assertTrue(redis.ttl("kv:string") <= 60);
	}

	@Test
	public void assistantLoadOfKVUtilMainRunsToItsEnd() {
		KVUtil.main(new String[0]);

		// KVUtil.main must leave one stored string and a set of 10 members behind.
		assertEquals("460,,55066,65535,,,123,123", redis.get("13800000000199999"));
		assertEquals(10, redis.scard("55066|6553519999").intValue());
	}

	@Test
	public void insertIntoKVStoresByTheDatasourceConfig() {
		IKVUtil util = new KVUtil();
		KVConfig record = util.getConfig("mdnLocation").get(0);
		KVConfig lacci = util.getConfig("lacciMdn").get(0);

		util.insertIntoKV(record, "19940000001", "460,19940000001,9401,1,,,,20260101000000");
		// The lacci datasource turns the key 9401,1 into 9401|1 and adds the value as a set
		// member.
		util.insertIntoKV(lacci, "9401,1", "19940000001");
		util.commit();

		assertEquals("460,19940000001,9401,1,,,,20260101000000", util.getRedisStringValue(record, "19940000001"));
		// commit sends the queued writes, and the configured TTL shows as above 86000 seconds on
		// both keys.
		assertTrue(redis.ttl("19940000001") > 86000);
		assertEquals(Collections.singleton("19940000001"), util.getRedisSetValue(lacci, "9401|1"));
		assertTrue(redis.ttl("9401|1") > 86000);
		assertTrue(util.isMemberInSet(lacci, "9401|1", "19940000001"));
		util.deleteMember(lacci, "9401|1", "19940000001");
		assertFalse(util.isMemberInSet(lacci, "9401|1", "19940000001"));
		util.deleteDataByKey(record, "19940000001");
		assertNull(util.getRedisStringValue(record, "19940000001"));
	}

	@Test(expected = JedisDataException.class)
	public void commitThrowsWhenRedisRejectsAQueuedWrite() {
		// A string already at 9401|1 makes the queued set write fail, and commit must raise that
		// JedisDataException.
		redis.set("9401|1", "not a set");
		IKVUtil util = new KVUtil();
		util.insertIntoKV(util.getConfig("lacciMdn").get(0), "9401,1", "19940000001");
		util.commit();
	}
}
