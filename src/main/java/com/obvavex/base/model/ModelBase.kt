/*
 * Declares an empty open base class that model types can extend.
 */
package com.obvavex.base.model

open class ModelBase
