/*
 * Shows a titled six-column grid of poster cards and pulls further pages as the user scrolls. A
 * derived flag reads the grid's layout info and turns true near the end. A launched effect keyed
 * on that flag, the item count and hasMore then calls onLoadMore. The caller owns the list and the
 * paging, and this screen only signals. Each card reports its media through onMediaClick, and a
 * spinner overlays the grid while loading.
 */
package com.tormevan.tv.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.lazy.grid.TvGridCells
import androidx.tv.foundation.lazy.grid.TvLazyVerticalGrid
import androidx.tv.foundation.lazy.grid.rememberTvLazyGridState
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.tormevan.core.data.model.Media
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim

/**
 * Paged poster grid: asks [onLoadMore] once the last rows come into view, while [hasMore] and not
 * [loading].
 */
@Composable
fun CatalogGridScreen(
    title: String,
    items: List<Media>,
    loading: Boolean,
    hasMore: Boolean,
    error: String?,
    onLoadMore: () -> Unit,
    onMediaClick: (Media) -> Unit,
) {
    // Remembered so the scroll position and layout info survive recompositions, including the one
    // caused by a new page growing items.
    val gridState = rememberTvLazyGridState()
    // Within the last two rows of six counts as the end.
    val nearEnd by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
        // frame.
        derivedStateOf {
            // With 30 items and the last visible index 18, 18 >= 30 - 12 holds. Before anything is
            // laid out the index is -1, which counts as near the end only while the grid has 11
            // items or fewer.
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            last >= gridState.layoutInfo.totalItemsCount - 12
        }
    }
    // Loading is no key: a failed page is asked again when the end comes into view anew, not at once.
    LaunchedEffect(nearEnd, items.size, hasMore) {
        // items.size as a key re-runs the check after each page lands, so if the end is still in
        // view the next page is asked for at once. An empty list never triggers onLoadMore, so the
        // first page must come from the caller.
        if (nearEnd && hasMore && !loading && items.isNotEmpty()) onLoadMore()
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(XtBackground)
            .padding(start = 64.dp, top = 48.dp, end = 48.dp),
    ) {
        Text(title, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        error?.let { Text(it, color = Color.Red, fontSize = 16.sp, modifier = Modifier.padding(top = 8.dp)) }
        Box(Modifier.fillMaxSize().padding(top = 24.dp)) {
            TvLazyVerticalGrid(columns = TvGridCells.Fixed(6), state = gridState, modifier = Modifier.fillMaxSize()) {
                // Cells carry no key, so they are identified by position; appending a page leaves
                // the existing cells where they are.
                items(items.size) { index -> MediaPosterCard(items[index]) { onMediaClick(items[index]) } }
            }
            // The spinner is drawn over the grid rather than replacing it, so loaded posters stay
            // on screen during a page load.
            if (loading) ArcSpinner(Modifier.align(Alignment.Center))
        }
    }
}

/** A poster with the title below it; it opens the media. */
@Composable
internal fun MediaPosterCard(media: Media, onClick: () -> Unit) {
    // On focus the card scales to 105% and gets a 3dp XtRed border; unfocused cards keep the
    // library defaults.
    Card(
        onClick = onClick,
        modifier = Modifier.padding(8.dp),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(focusedBorder = Border(BorderStroke(3.dp, XtRed))),
    ) {
        // The dark background fills the 200dp box behind the image, and Crop scales the poster to
        // cover the whole box.
        AsyncImage(
            model = media.image,
            contentDescription = media.title,
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(MaterialTheme.shapes.small)
                .background(Color(0xFF050506)),
            contentScale = ContentScale.Crop,
        )
        // maxLines = 1 keeps every card the same height, so the rows line up.
        Text(media.title, color = XtTextDim, fontSize = 13.sp, maxLines = 1, modifier = Modifier.padding(8.dp))
    }
}
