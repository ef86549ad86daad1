/*
 * Request status of a single result, stored per tmdbId in RequestUiState.states.
 */
package com.tormevan.tv.ui.request

enum class RequestItemState {
    SENDING,
    REQUESTED,
    UPCOMING,
    AVAILABLE,
}
