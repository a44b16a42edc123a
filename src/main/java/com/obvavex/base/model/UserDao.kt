/*
 * Declares a Room DAO interface that has no query methods.
 */
package com.obvavex.base.model

import androidx.room.Dao

@Dao
interface UserDao {
}
