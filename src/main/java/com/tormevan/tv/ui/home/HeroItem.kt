/*
 * Wraps a continue-watching entry or a media item behind one type that exposes a backdrop URL.
 */
package com.tormevan.tv.ui.home

import com.tormevan.core.data.model.ContinueItem
import com.tormevan.core.data.model.Media

internal sealed interface HeroItem {
    val backdropUrl: String?

    data class FromContinue(val item: ContinueItem) : HeroItem {
        // Prefers cover, then image; blank strings count as missing, so two blank values give
        // null.
        override val backdropUrl: String? get() = item.cover?.takeIf { it.isNotBlank() } ?: item.image?.takeIf { it.isNotBlank() }
    }

    data class FromMedia(val media: Media) : HeroItem {
        override val backdropUrl: String? get() = media.cover?.takeIf { it.isNotBlank() } ?: media.image?.takeIf { it.isNotBlank() }
    }
}
