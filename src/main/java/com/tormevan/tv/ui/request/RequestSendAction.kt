/*
 * A click handler that asks the view model to send a request for one captured result.
 */
package com.tormevan.tv.ui.request

import com.tormevan.core.data.model.TmdbResult

internal class RequestSendAction(
    private val token: String?,
    private val viewModel: RequestTvViewModel,
    private val item: TmdbResult,
) : () -> Unit {
    override fun invoke() {
        // With a null or empty token, the click does nothing.
        if (!token.isNullOrEmpty()) viewModel.sendRequest(item, token)
    }
}
