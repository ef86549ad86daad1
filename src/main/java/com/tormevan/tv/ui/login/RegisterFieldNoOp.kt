package com.tormevan.tv.ui.login

/**
 * A do-nothing () -> Unit: the default action of the register fields.
 */
internal object RegisterFieldNoOp : () -> Unit {
    override fun invoke() {}
}
