/*
 * Shared Gson instance with a custom String adapter, plus null-tolerant parse and serialize
 * helpers.
 */
package com.obvavex.base.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

val gDefault: Gson =
    GsonBuilder().registerTypeAdapter(String::class.java, StringTypeAdapter()).create()

fun <T> fromJsonType(json: String?, typeOfT: Type?): T? {
    // Blank json or a null type returns null without reaching Gson.
    if (!json.isNullOrBlank() && typeOfT != null) {
        return gDefault.fromJson<T>(json, typeOfT)
    }
    return null
}

fun <T> fromJsonClass(json: String?, clazz: Class<T>): T? {
    if (json.isNullOrBlank()) {
        return null
    }
    return gDefault.fromJson(json, clazz)
}

/**
 * A null receiver gives an empty string, not the JSON text null.
 */
fun Any?.toJson(): String {
    if (this == null) {
        return ""
    }
    return gDefault.toJson(this)
}
