/*
 * Draws a single-line text field for remote-control use. The caller owns the text through value
 * and onValueChange, and can move focus into the field through focusRequester. A remembered
 * interaction source feeds a focused flag that switches the border colour. The decoration box lays
 * the placeholder under the inner field while value is empty. The password flag switches both the
 * masking and the keyboard type, and only the keyboard's Done action reaches onAction.
 */
package com.tormevan.tv.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim

/**
 * One-line text field for the TV: the placeholder shows while it is empty and the border turns red
 * on focus. [password] hides the text; [onAction] runs on the keyboard's action key.
 */
@Composable
fun TvSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    focusRequester: FocusRequester = remember { FocusRequester() },
    modifier: Modifier = Modifier,
    password: Boolean = false,
    onAction: () -> Unit = {},
) {
    // Remembered so the field gets the same source on every recomposition; the focused flag below
    // is collected from it.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Background and border come before padding, so they cover the whole rounded box and the text
    // sits 16dp by 14dp inside them. imeAction is Done, so the onDone handler is the only keyboard
    // action wired to onAction.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .background(Color(0xFF2A2A2E), RoundedCornerShape(8.dp))
            .border(2.dp, if (focused) XtRed else Color.Transparent, RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        singleLine = true,
        textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
        cursorBrush = SolidColor(XtRed),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (password) KeyboardType.Password else KeyboardType.Text,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onAction() }),
        interactionSource = interactionSource,
        decorationBox = { inner ->
            Box {
                // The placeholder and the inner field share one Box, so the placeholder is drawn
                // beneath the cursor and disappears with the first character typed.
                if (value.isEmpty()) Text(placeholder, color = XtTextDim, fontSize = 18.sp)
                inner()
            }
        },
    )
}
