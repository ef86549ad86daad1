package com.tormevan.tv.ui.login

/** Default no-op action for LoginField. */
internal val loginFieldAction: () -> Unit = {}
