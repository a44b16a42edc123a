/*
 * Describes List<clazz> at runtime, so fromJsonType(json, ListParameterizedType(Foo::class.java))
 * parses a JSON array into a list of Foo.
 */
package com.obvavex.base.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ListParameterizedType(private val clazz: Class<*>) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(clazz)
    }

    override fun getOwnerType(): Type? {
        return null
    }

    override fun getRawType(): Type {
        return List::class.java
    }

}
