package com.obvavex.base.model.entity

/**
 * Marker of the data classes that are read from and written to JSON.
 */
interface IEntity
