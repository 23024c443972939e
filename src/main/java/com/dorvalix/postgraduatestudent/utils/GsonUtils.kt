/*
 * Wraps one shared Gson instance that turns objects into JSON text and back. It also reads JSON
 * arrays into mutable lists and reads a single field as a string.
 */
package com.dorvalix.postgraduatestudent.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object GsonUtils {

    private val mGson: Gson = Gson()


    fun toJson(any: Any?):String {
        return mGson.toJson(any)
    }

    fun <T> fromJson(json: String?, classOfT: Class<T>): T {
        return mGson.fromJson(json, classOfT)
    }

    /**
     * Parses data.toString(), so this works only when that string is itself JSON text.
     */
    fun <T> fromAny(data: Any, classOfT: Class<T>): T {
        return mGson.fromJson(data.toString(), classOfT)
    }
    fun <T> fromJson(json: JsonElement?, classOfT: Class<T>): T {
        return mGson.fromJson(json, classOfT)
    }

    /**
     * The array class fixes the element type, for example Array<Course>::class.java, and the
     * parsed array is copied into a mutable list.
     */
    fun <T> fromJsontoList(json: String?, clazz: Class<Array<T>>): MutableList<T> {
        return mGson.fromJson<Array<T>>(json, clazz).toMutableList()
    }
    fun <T> fromAnytoList(data: Any, clazz: Class<Array<T>>): MutableList<T> {
        return mGson.fromJson<Array<T>>(data.toString(), clazz).toMutableList()
    }

    /**
     * Null or empty input returns an empty string. Input that is not a JSON object makes
     * getAsJsonObject throw, and a missing key makes get return null before getAsString is called.
     */
    fun fromKeytoValue(json: String?, key:String): String {
        if (json.isNullOrEmpty()){
            return ""
        }

        val jsonElement = JsonParser.parseString(json)
        val jsonObject: JsonObject = jsonElement.getAsJsonObject()

        return jsonObject.get(key).getAsString()
    }
}
