package com.ai;

import com.ai.hbase.HBaseBean;
import com.ai.redis.RedisUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Operations take a KVConfig to pick Redis or HBase, but several implementations ignore it and go
 * straight to Redis.
 */
public interface IKVUtil {

    /**
     * Interface fields are implicitly public static final, so this is one RedisUtil shared through
     * the interface; KVUtil declares its own field that hides it.
     */
    RedisUtil redisUtil = new RedisUtil();

    /**
     * 通过数据源获取解析器
     * @param datasource
     * @return
     */
    List<KVConfig> getConfig(String datasource);

    /**
     * 向缓存或者hbase插入键值对
     * @param config
     * @param key
     * @param value
     */
    void insertIntoKV(KVConfig config, String key, String value);

    /**
     * 批量插入数据
     * @param bean
     */
    void inserIntoHbase(HBaseBean bean);

    /**
     * 通过键获取所有列族里面的数据
     * @param config
     * @param key
     * @return
     */
    Map<String, String> getDataByKey(KVConfig config, String key);

    /**
     * 删除键下的所有数据
     * @param config
     * @param key
     */
    void deleteDataByKey(KVConfig config, String key);

    /**
     * 批量键值查询
     * @param sourceFilePath
     * @param dstFilePath
     */
    void getValueByFile(String sourceFilePath, String dstFilePath);

    /**
     * 删除集合中的某个成员
     * @param config
     * @param key
     * @param member
     */
    void deleteMember(KVConfig config, String key,String member);

    /**
     * 查询某个成员是否在集合里
     * @param config
     * @param key
     * @param member
     * @return
     */
    boolean isMemberInSet(KVConfig config, String key,String member);

    /**
     *  redis string 类型key的查询
     * @param config
     * @param key
     * @return
     */
    String getRedisStringValue(KVConfig config, String key);

    /**
     *  redis set 类型key的查询
     * @param config
     * @param key
     * @return
     */
    Set getRedisSetValue(KVConfig config, String key);

    /**
     * 批量插入同步
     */
    void commit();
}
