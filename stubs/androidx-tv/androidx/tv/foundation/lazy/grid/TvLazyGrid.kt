// Stand-in for androidx.tv:tv-foundation (not served by the registry): the lazy grid members the
// app calls, handed on to Compose foundation's lazy grids.
package androidx.tv.foundation.lazy.grid

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Maps the TV lazy grid names onto Compose foundation's grid types. Unlike the library,
 * TvGridCells offers only Fixed, TvLazyGridState is foundation's LazyGridState, and
 * TvLazyVerticalGrid takes fewer parameters.
 */
typealias TvLazyGridScope = LazyGridScope
typealias TvLazyGridItemScope = LazyGridItemScope
typealias TvLazyGridItemSpanScope = LazyGridItemSpanScope
typealias TvGridItemSpan = GridItemSpan
typealias TvLazyGridState = LazyGridState

sealed interface TvGridCells {
    val cells: GridCells

    class Fixed(count: Int) : TvGridCells {
        override val cells: GridCells = GridCells.Fixed(count)
    }
}

@Composable
fun rememberTvLazyGridState(): TvLazyGridState = rememberLazyGridState()

@Composable
fun TvLazyVerticalGrid(
    columns: TvGridCells,
    modifier: Modifier = Modifier,
    state: TvLazyGridState = rememberTvLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: TvLazyGridScope.() -> Unit,
) = LazyVerticalGrid(columns.cells, modifier, state, contentPadding, content = content)

