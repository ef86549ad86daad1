/*
 * Wraps a per-item key function so it can be looked up by index; an index outside the list throws.
 */
package com.tormevan.tv.ui.request

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ) = key(items[index])
}
