package com.ai.main;

import com.ai.ParamUtil;
import com.ai.redis.RedisPool;
import com.ai.redis.RedisUtil;
import com.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

/**
 * Goes through lacci set keys on three Redis nodes and removes member mdns whose record is missing
 * or names another lacci.
 */
public class DeleteMemberMain {
	private static final int BATCHSIZE=10;
	private static Logger LOG = LogUtil.getLogger(DeleteMemberMain.class);
	private static int keySize;
	private static int sizeBefore;
	private static int sizeExpired;
	private static int lacciisnotsame;
	private static int mdnToDelete;
	private static ParamUtil param = ParamUtil.getInstance();
	public static void main(String[] args) {
		keySize=0;
		sizeBefore=0;
		sizeExpired=0;
		lacciisnotsame=0;
		mdnToDelete = 0;
		LOG.info("扫描开始！");
		long start = System.currentTimeMillis();
		List<String> keyList = new ArrayList<String>();
		List<String> lacciList = new ArrayList<String>();
		List<Object> valueList = null;
		List<String> keysToDel = new ArrayList<String>();
		RedisUtil redisUtil = null;
		// Only prefixes 1 to 9 are scanned. The pattern "i*|*" matches keys that start with digit
		// i and contain "|".
		for(int i=1;i<10;i++){
			try{
				//从三个redis节点收集以i开头的lacci键
				redisUtil = new RedisUtil();
				Jedis jedis = RedisPool.getJedis(param.redisNodes[0], 6380);
				redisUtil.setJedis(jedis);
				Set<String> keySet = redisUtil.getKeysByCondition(i+"*|*");
				jedis = RedisPool.getJedis(param.redisNodes[1], 6380);
				redisUtil.setJedis(jedis);
				// keySet is a Set, so a key found on several nodes is processed and counted once.
				keySet.addAll(redisUtil.getKeysByCondition(i+"*|*"));
				jedis = RedisPool.getJedis(param.redisNodes[2], 6380);
				redisUtil.setJedis(jedis);
				keySet.addAll(redisUtil.getKeysByCondition(i+"*|*"));
				// setJedis gave back each connection it replaced; this gives back the last node's.
				redisUtil.close();
				// The set and string reads below go through a new RedisUtil on which setJedis is
				// not called.
				redisUtil = new RedisUtil();
				keySize+=keySet.size();
				for(String key : keySet){
					//获取每个lacci对应的用户mdn集合
					Set<String> memberSet = redisUtil.getSetByKey(key);
					sizeBefore+=memberSet.size();
					// Members of this set not yet added; its last one also sends a part batch.
					int left = memberSet.size();
					for(String mdn : memberSet){
						lacciList.add(key);
						keyList.add(mdn);
						left--;
						// lacciList, keyList and the batch result line up by index. Entry j of
						// each describes the same member.
						if(keyList.size()>=BATCHSIZE || left==0){
							//根据BATCHSIZE批量查询mdn信息，如果value中lacci与key对应的lacci不同或者过期，则将其删除
							valueList = redisUtil.getStringByBatch(keyList);
							for(int j=0;j<valueList.size();j++){
								String lacci = lacciList.get(j);
								String mdnKey = keyList.get(j);
								String value = (String) valueList.get(j);
								//如果value为空，则将对应的mdn添加到待删除列表中
								if(value==null){
									// deleteMemberByBatch takes entries shaped "lacci^mdn".
									keysToDel.add(lacci+"^"+mdnKey);
									sizeExpired++;
								}
								else{
									String[] valueArray = value.split(",",-1);
									// Records with fewer than 8 comma fields are kept. Fields 2
									// and 3 form "lac|ci", so "x,y,11,22,..." gives "11|22".
									if(valueArray.length>=8){
										//将value中的mdn的lacci构建出来，与key对应的lacci比较
										String mdnLacCi = valueArray[2]+"|"+valueArray[3];
										//如果value中的lacci与key对应的lacci不一致将其放入待删除列表中
										if(!lacci.equals(mdnLacCi)){
											keysToDel.add(lacci+"^"+mdnKey);
											lacciisnotsame++;
										}
									}
								}
								//满批后，将过期mdn以领域集合的形式删除
								if(keysToDel.size()>=BATCHSIZE){
									mdnToDelete+=keysToDel.size();
									// Full batches add BATCHSIZE (10) to the running total, which
									// logs when it lands on a multiple of 1,000,000; the part
									// batch at the end of a prefix can step past one.
									if(mdnToDelete%1000000==0)	LOG.info("已删除"+mdnToDelete+"条");
									redisUtil.deleteMemberByBatch(keysToDel);
									keysToDel.clear();
								}
							}
							keyList.clear();
							lacciList.clear();
						}
					}
				}
				// Deletions short of a full batch are sent once the prefix is done.
				if(keysToDel.size()>0){
					mdnToDelete+=keysToDel.size();
					redisUtil.deleteMemberByBatch(keysToDel);
					keysToDel.clear();
				}
			}catch (Exception e) {
				// An exception abandons the rest of that prefix, and the loop goes on to the next
				// digit.
				e.printStackTrace();
				LOG.error(e.getMessage());
			}finally{
				// Gives back the connection in use, also when a scan or a lookup threw.
				if(redisUtil!=null) redisUtil.close();
			}
		}
		long end = System.currentTimeMillis();
		LOG.info("扫描结束！"+"耗时"+(end-start)/1000+"s");
		LOG.info("LAC_CI总数为:"+keySize);
		LOG.info("处理前的mdn数量为:"+sizeBefore);
		LOG.info("过期的mdn数量为:"+sizeExpired);
		LOG.info("mdn的lacci不一致的数量为:"+lacciisnotsame);
		LOG.info("处理后的mdn数量为:"+(sizeBefore-sizeExpired-lacciisnotsame));
	}
}
