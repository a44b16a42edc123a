/*
 * Declares an empty class with no members, state or behavior.
 */
package com.obvavex.base.components

class PlaceholderHolder
