/*
 * Gson adapter that keeps String fields non-null on both reading and writing.
 */
package com.obvavex.base.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a JSON null, number or boolean where a String is expected as text ("" for null), and
 * writes a null String as "".
 */
class StringTypeAdapter : TypeAdapter<String>() {
    override fun write(out: JsonWriter, value: String?) {
        out.value(value ?: "")
    }

    override fun read(reader: JsonReader): String {
        if (reader.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader moves past it.
            reader.nextNull()
            return ""
        }
        // nextString also returns a number token as text, so 12 reads as "12".
        return reader.nextString()
    }
}
