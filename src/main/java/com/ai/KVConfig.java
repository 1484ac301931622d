/*
 * Holds one parsed datasource entry from etc/config.xml: how incoming keys and values are
 * re-separated, and either a Redis target or an HBase table target, chosen by kvType.
 */
package com.ai;

import com.ai.hbase.HBaseBean;
import com.ai.redis.RedisBean;

public class KVConfig {

    private String datasource;
    private int sourceType;
    /**
     * KVUtil.insertIntoKV takes the HBase path for any value other than 0, while deleteDataByKey
     * acts only on 0 or 1.
     */
    private int kvType; // 0:redis,1:hbase
    /**
     * Replaces each comma of an incoming key through String.replaceAll, so a backslash or dollar
     * sign in it is read as replacement syntax.
     */
    private String keySplit;
    private String keyNum;
    private HBaseBean hbase;
    private String valueSplit;
    /**
     * For Redis entries the text of the value element; for HBase entries the column templates of
     * the kept table joined by commas.
     */
    private String valueNum;
    private RedisBean redis;
    
    public int getSourceType() {
        return sourceType;
    }
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
    public RedisBean getRedis() {
        return redis;
    }
    public void setRedis(RedisBean redis) {
        this.redis = redis;
    }
    public String getDatasource() {
        return datasource;
    }
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }
    public int getKvType() {
        return kvType;
    }
    public void setKvType(int kvType) {
        this.kvType = kvType;
    }
    public String getKeySplit() {
        return keySplit;
    }
    public void setKeySplit(String keySplit) {
        this.keySplit = keySplit;
    }
    public String getKeyNum() {
        return keyNum;
    }
    public void setKeyNum(String keyNum) {
        this.keyNum = keyNum;
    }
    public HBaseBean getHbase() {
        return hbase;
    }
    public void setHbase(HBaseBean hbase) {
        this.hbase = hbase;
    }
    public String getValueSplit() {
        return valueSplit;
    }
    public void setValueSplit(String valueSplit) {
        this.valueSplit = valueSplit;
    }
    public String getValueNum() {
        return valueNum;
    }
    public void setValueNum(String valueNum) {
        this.valueNum = valueNum;
    }
    
}
