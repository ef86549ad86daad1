// Stand-in for androidx.tv:tv-foundation (not served by the registry): the lazy list members the
// app calls, handed on to Compose foundation's lazy lists.
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.itemsIndexed as foundationItemsIndexed

/**
 * Maps the TV lazy list names onto Compose foundation's lists. TvLazyColumn and TvLazyRow take
 * only a modifier, state, padding, arrangement and content, with none of the library's pivot
 * offsets or other extra parameters, and itemsIndexed takes no key.
 */
typealias TvLazyListScope = LazyListScope
typealias TvLazyListItemScope = LazyItemScope
typealias TvLazyListState = LazyListState

@Composable
fun rememberTvLazyListState(): TvLazyListState = rememberLazyListState()

@Composable
fun TvLazyColumn(
    modifier: Modifier = Modifier,
    state: TvLazyListState = rememberTvLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: TvLazyListScope.() -> Unit,
) = LazyColumn(modifier, state, contentPadding, verticalArrangement = verticalArrangement, content = content)

@Composable
fun TvLazyRow(
    modifier: Modifier = Modifier,
    state: TvLazyListState = rememberTvLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: TvLazyListScope.() -> Unit,
) = LazyRow(modifier, state, contentPadding, horizontalArrangement = horizontalArrangement, content = content)

inline fun <T> TvLazyListScope.itemsIndexed(
    items: List<T>,
    crossinline itemContent: @Composable TvLazyListItemScope.(index: Int, item: T) -> Unit,
) = foundationItemsIndexed(items) { index, item -> itemContent(index, item) }
