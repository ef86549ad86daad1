/*
 * Click handler that selects the season at this fixed index, passing true to selectSeason.
 */
package com.tormevan.tv.ui.detail

internal class SeasonSelectClick(
    private val viewModel: DetailTvViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.selectSeason(index, true)
    }
}
