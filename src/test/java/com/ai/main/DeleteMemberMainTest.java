/*
 * Runs DeleteMemberMain on a live Redis and checks that it empties LAC_CI sets of MDNs whose
 * record is missing or names another LAC_CI, keeps the rest, logs its counts and gives its
 * connections back. onNode puts an empty-string key on one configured node at port 6380. clean()
 * deletes those keys on every node and every key in the main Redis.
 */
package com.ai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.ParamUtil;
import com.ai.redis.RedisPool;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class DeleteMemberMainTest {

	private final Jedis redis = RedisPool.getJedis();
	private final String[] nodes = ParamUtil.getInstance().redisNodes;

	private void onNode(int node, String key) {
		Jedis jedis = RedisPool.getJedis(nodes[node], 6380);
		jedis.set(key, "");
		jedis.close();
	}

	@After
	public void clean() {
		for (String node : nodes) {
			Jedis jedis = RedisPool.getJedis(node, 6380);
			jedis.del("9301|1", "9302|2", "9303|3");
			jedis.close();
		}
		for (int i = 0; i < 10; i++) {
			redis.del("1993000000" + i, "1993000001" + i);
		}
		redis.del("9301|1", "9302|2", "9303|3");
		redis.close();
	}

	/** The number of clients the Redis server has connected. */
	static int clients(Jedis redis) {
		// Pulls connected_clients out of the INFO clients text; (?s) lets .* run across line
		// breaks.
		return Integer.parseInt(redis.info("clients").replaceAll("(?s).*connected_clients:(\\d+).*", "$1"));
	}

	@Test
	public void removesFromEachNodesLacCiSetTheMdnsWithNoRecordOrAnotherLacCi() {
		onNode(0, "9301|1");
		onNode(1, "9302|2");
		onNode(2, "9301|1");
		onNode(1, "9303|3");
		// 9303|3: three MDNs without a record, short of a batch of ten
		redis.sadd("9303|3", "19930000020", "19930000021", "19930000022");
		for (int i = 0; i < 10; i++) {
			// 9301|1: six MDNs without a record, four whose record names 9309|9
			redis.sadd("9301|1", "1993000000" + i);
			if (i >= 6) {
				redis.set("1993000000" + i, "460,1993000000" + i + ",9309,9,,,,20260101000000");
			}
			redis.sadd("9302|2", "1993000001" + i);
			redis.set("1993000001" + i, "460,1993000001" + i + ",9302,2,,,,20260101000000");
		}
		StringWriter log = new StringWriter();
		Logger.getLogger(DeleteMemberMain.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		// Counted before the run; afterwards at most one more client may be connected, so the run
		// must not leave connections open.
		int clients = clients(redis);

		DeleteMemberMain.main(new String[0]);

		assertTrue(clients(redis) <= clients + 1);
		assertTrue(redis.smembers("9301|1").isEmpty());
		assertTrue(redis.smembers("9303|3").isEmpty());
		assertEquals(10, redis.scard("9302|2").longValue());
		// Expected counts: 3 LAC_CI keys; 23 MDNs before (10 + 10 + 3); 9 expired, the 6 and 3
		// without a record; 4 whose record names 9309|9; 10 left, all in 9302|2.
		assertTrue(log.toString(), log.toString().contains("LAC_CI总数为:3"));
		assertTrue(log.toString().contains("处理前的mdn数量为:23"));
		assertTrue(log.toString().contains("过期的mdn数量为:9"));
		assertTrue(log.toString().contains("mdn的lacci不一致的数量为:4"));
		assertTrue(log.toString().contains("处理后的mdn数量为:10"));
	}
}
