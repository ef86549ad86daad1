package com.tormevan.tv.ui.detail

internal class SeasonSelectClick(
    private val viewModel: DetailTvViewModel,
    private val index: Int
) : Function0<Unit> {
    /**
     * Holds a fixed index, so each chip gets its own handler.
     */
    override fun invoke(): Unit {
        viewModel.selectSeason(index, true)
    }
}
