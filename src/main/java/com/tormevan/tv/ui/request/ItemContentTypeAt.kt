/*
 * Wraps a per-item content-type function so it can be looked up by the item's index in a fixed
 * list.
 */
package com.tormevan.tv.ui.request

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ) = contentType(items[index])
}
