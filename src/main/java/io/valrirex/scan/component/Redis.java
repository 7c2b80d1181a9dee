/*
 * Wraps a StringRedisTemplate so callers work only with string keys and values: plain get and set,
 * a lock that expires on its own, set members and hash fields. A caller takes the lock with
 * lockKey under its own requestId. It later passes that same requestId to releaseLock, which
 * deletes the key only while it still holds that id.
 */
package io.valrirex.scan.component;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis操作封装
 */
@Component
public class Redis {

    @Autowired
    private StringRedisTemplate redisTemplate;

    public String get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void set(String key, String value) {
        redisTemplate.opsForValue().set(key, value);
    }

    /**
     * 加锁：key不存在时写入requestId，seconds秒后自动过期
     */
    public boolean lockKey(String key, String requestId, long seconds) {
        // setIfAbsent returns a Boolean that can be null, so comparing with Boolean.TRUE turns
        // null into false instead of failing on unboxing.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, requestId, seconds, TimeUnit.SECONDS));
    }

    /**
     * 释放锁：仅当锁仍为requestId所持有时删除
     */
    public void releaseLock(String key, String requestId) {
        if (requestId.equals(get(key))) {
            redisTemplate.delete(key);
        }
    }

    public Long sSet(String key, String... values) {
        return redisTemplate.opsForSet().add(key, values);
    }

    /**
     * 随机取出count个不重复的成员
     */
    public Set<String> sRandomGet(String key, long count) {
        return redisTemplate.opsForSet().distinctRandomMembers(key, count);
    }

    public Long setRemove(String key, String... values) {
        // The cast hands the String array over as the varargs array itself, so each value is
        // removed as its own member.
        return redisTemplate.opsForSet().remove(key, (Object[]) values);
    }

    public void hmSet(String key, String item, String value) {
        redisTemplate.opsForHash().put(key, item, value);
    }

    public String hmGet(String key, String item) {
        Object value = redisTemplate.opsForHash().get(key, item);
        // Hash values come back as Object; a missing field stays null instead of becoming the text
        // "null".
        return value == null ? null : value.toString();
    }
}
