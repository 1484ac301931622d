/*
 * Declares a key-value store with plain string values and set values: buffered writes with an
 * optional expiry in seconds, reads, membership checks, deletes and a flush.
 */
package com.ai;

import java.util.Set;

public interface IKVAssistant {

     void set(String key, String value);

     void set(String key, String value,int seconds);

     void set(String key, String value,int seconds, boolean onKeyExist);

     String get(String key);
     
     Set<?> getSet(String key);
     
     int addSetMember(String key,String member,int seconds);
     
     boolean isSetMember(String key,String member);
     
     void del(String key);
     
     void del(String key,String member);
     
     void flush();
}
