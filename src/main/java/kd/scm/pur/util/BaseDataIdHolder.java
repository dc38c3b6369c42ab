/*
 * Per-thread cache from a field name and code pair to an id, stored under fieldName_code; the map
 * is created on the first put and dropped by clear.
 */
package kd.scm.pur.util;

import java.util.HashMap;
import java.util.Map;

public class BaseDataIdHolder {

    private static final ThreadLocal<Map<String, Long>> CACHE = new ThreadLocal<>();

    public static void put(String fieldName, String code, Long id){
        Map<String, Long> cacheData = CACHE.get();
        if (cacheData == null){
            cacheData = new HashMap<>();
            CACHE.set(cacheData);
        }
        cacheData.put(fieldName + "_" + code, id);
    }

    public static Long get(String fieldName,String code){
        Map<String, Long> cacheData = CACHE.get();
        // A null code returns null without a lookup.
        if (cacheData != null && code != null){
            return cacheData.get(fieldName + "_" + code);
        }
        return null;
    }

    public static void clear(){
        CACHE.remove();
    }
}
