/*
 * Lets a grid ask for an item's span by index, using a span function that works on the item
 * itself.
 */
package com.tormevan.tv.ui.request

import androidx.tv.foundation.lazy.grid.TvGridItemSpan
import androidx.tv.foundation.lazy.grid.TvLazyGridItemSpanScope

class ItemSpanAt(
    private val span: (TvLazyGridItemSpanScope, Any?) -> TvGridItemSpan,
    private val items: List<Any?>,
) : (TvLazyGridItemSpanScope, Int) -> TvGridItemSpan {
    /**
     * The grid's span scope is passed through unchanged, and only the index is replaced by the
     * item at that index.
     */
    override fun invoke(
        tvLazyGridItemSpanScope: TvLazyGridItemSpanScope,
        index: Int,
    ) = span(tvLazyGridItemSpanScope, items[index])
}
