package fplugin.base

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nested objects and arrays are converted at every depth. For example, {"a":[1,{"b":2}]} becomes
 * {a=[1, {b=2}]}, and an empty array becomes an empty list.
 */
object JsonConverter {
    /**
     * 将 JSONArray 转换为 List。
     * @param array JSONArray
     * @return List
     */
    fun toList(array: JSONArray): List<Any?> {
        return convertArray(array)
    }

    /**
     * 将 JSONObject 转换为 Map。
     * @param obj JSONObject
     * @return Map
     */
    fun toMap(obj: JSONObject): Map<String, Any?> {
        return convertObject(obj)
    }

    /**
     * 递归转换 JSONArray 为 List。
     * @param array JSONArray
     * @return List
     */
    fun convertArray(array: JSONArray): List<Any?> {
        val list = mutableListOf<Any?>()
        for (i in 0 until array.length()) {
            // Other values, including JSONObject.NULL, are added unchanged.
            var value = array.get(i)
            if (value is JSONArray) {
                value = convertArray(value)
            } else if (value is JSONObject) {
                value = convertObject(value)
            }
            list.add(value)
        }
        return list
    }

    /**
     * 递归转换 JSONObject 为 Map。
     * @param obj JSONObject
     * @return Map
     */
    fun convertObject(obj: JSONObject): Map<String, Any?> {
        // Insertion-ordered, so entries keep the order given by keys().
        val map = mutableMapOf<String, Any?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = obj.opt(key)
            if (value is JSONArray) {
                value = convertArray(value)
            } else if (value is JSONObject) {
                value = convertObject(value)
            }
            map[key] = value
        }
        return map
    }
}
