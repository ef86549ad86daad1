/*
 * The first time focus enters the season chips, this moves focus to the selected season's chip.
 */
package com.tormevan.tv.ui.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SeasonChipFocusListener(
    private val scope: TvLazyListItemScope,
    private val seasonChipsEverFocused: MutableState<Boolean>,
    private val selectedSeasonChipFocusRequester: FocusRequester
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.hasFocus && !seasonChipsEverFocused.value) {
            // The flag is set before requesting, so later entries don't redirect while it stays
            // true; failures of the request are swallowed.
            seasonChipsEverFocused.value = true
            runCatching { selectedSeasonChipFocusRequester.requestFocus() }
        }
    }
}
