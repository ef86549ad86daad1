package com.tormevan.tv.ui.login

/**
 * A do-nothing () -> Unit; being private, it is visible only in this file.
 */
private object RegisterFieldNoOp : () -> Unit {
    override fun invoke() {}
}
