/*
 * A key function that returns null for every item, whatever its value.
 */
package com.tormevan.tv.ui.request

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
