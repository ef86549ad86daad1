// Stand-in for androidx.tv:tv-material (not served by the registry): the clickable and selectable
// Surface, Button and Card the app calls. Each is a D-pad focus target that clicks on OK/Enter
// (a held OK is a long click), answers taps, and takes its colours, scale and border from its
// focus and selection state.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Imitates the TV Surface, Button and Card as boxes that scale, recolour and take a border from
 * focus and selection. All of them go through one shared private box and one key and tap handler.
 * Unlike the library, they have no pressed, disabled, glow or elevation states, and they take far
 * fewer parameters.
 */
class Border(val border: BorderStroke)

class SelectableSurfaceColors internal constructor(
    private val container: List<Color>,
    private val content: List<Color>,
) {
    // Index: bit 0 focused, bit 1 selected.
    internal fun container(focused: Boolean, selected: Boolean) = container[state(focused, selected)]
    internal fun content(focused: Boolean, selected: Boolean) = content[state(focused, selected)]
    private fun state(focused: Boolean, selected: Boolean) = (if (focused) 1 else 0) + (if (selected) 2 else 0)
}

class SelectableSurfaceScale internal constructor(val focusedScale: Float, val focusedSelectedScale: Float)

object SelectableSurfaceDefaults {
    /**
     * The default colours here are fixed values, where the library's defaults come from
     * MaterialTheme's colour scheme, and there are no pressed or disabled colours.
     */
    fun colors(
        containerColor: Color = Color.Transparent,
        contentColor: Color = Color.White,
        focusedContainerColor: Color = Color.White,
        focusedContentColor: Color = Color.Black,
        selectedContainerColor: Color = Color.DarkGray,
        selectedContentColor: Color = Color.White,
        focusedSelectedContainerColor: Color = focusedContainerColor,
        focusedSelectedContentColor: Color = focusedContentColor,
    ) = SelectableSurfaceColors(
        listOf(containerColor, focusedContainerColor, selectedContainerColor, focusedSelectedContainerColor),
        listOf(contentColor, focusedContentColor, selectedContentColor, focusedSelectedContentColor),
    )

    fun scale(focusedScale: Float = 1.1f, focusedSelectedScale: Float = focusedScale) =
        SelectableSurfaceScale(focusedScale, focusedSelectedScale)
}

class ButtonColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
)

object ButtonDefaults {
    /**
     * These defaults are fixed too, not read from MaterialTheme as in the library.
     */
    fun colors(
        containerColor: Color = Color(0xFF2A2A2E),
        contentColor: Color = Color.White,
        focusedContainerColor: Color = Color.White,
        focusedContentColor: Color = Color.Black,
    ) = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)
}

class CardScale internal constructor(val focusedScale: Float)
class CardBorder internal constructor(val focusedBorder: Border?)

object CardDefaults {
    fun scale(focusedScale: Float = 1.1f) = CardScale(focusedScale)
    fun border(focusedBorder: Border? = null) = CardBorder(focusedBorder)
}

/** D-pad OK/Enter clicks on release; held down (a repeat), it long-clicks instead. Taps click too. */
private fun Modifier.tvClickable(
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
): Modifier = composed {
    val click by rememberUpdatedState(onClick)
    val longClick by rememberUpdatedState(onLongClick)
    val longPressed = remember { booleanArrayOf(false) }
    this
        .semantics {
            role = Role.Button
            onClick { click(); true }
            if (longClick != null) onLongClick { longClick?.invoke(); true }
        }
        .onKeyEvent { event ->
            if (event.key != Key.DirectionCenter && event.key != Key.Enter && event.key != Key.NumPadEnter) {
                return@onKeyEvent false
            }
            val lc = longClick
            when {
                event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount == 1 && lc != null -> {
                    longPressed[0] = true
                    lc()
                }
                event.type == KeyEventType.KeyUp -> if (longPressed[0]) longPressed[0] = false else click()
            }
            true
        }
        .focusable(interactionSource = interactionSource)
        .pointerInput(Unit) {
            detectTapGestures(onTap = { click() }, onLongPress = { (longClick ?: click)() })
        }
}

@Composable
private fun TvSurfaceBox(
    modifier: Modifier,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    shape: Shape,
    scale: Float,
    border: Border?,
    containerColor: Color,
    contentColor: Color,
    interactionSource: MutableInteractionSource,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .let { if (border != null) it.border(border.border, shape) else it }
            .clip(shape)
            .background(containerColor, shape)
            .tvClickable(interactionSource, onClick, onLongClick),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) { content() }
    }
}

/**
 * Takes only onClick, modifier and content. Shape, colours and the 1.1 focus scale are fixed here,
 * while the library's clickable Surface lets callers set them and pass a long-click handler.
 */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    TvSurfaceBox(
        modifier, onClick, null, RoundedCornerShape(8.dp), if (focused) 1.1f else 1f, null,
        if (focused) Color.White.copy(alpha = 0.15f) else Color.Transparent, Color.White, interactionSource, content,
    )
}

@Composable
fun Surface(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: SelectableSurfaceColors = SelectableSurfaceDefaults.colors(),
    scale: SelectableSurfaceScale = SelectableSurfaceDefaults.scale(),
    content: @Composable BoxScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val factor = when {
        !focused -> 1f
        selected -> scale.focusedSelectedScale
        else -> scale.focusedScale
    }
    TvSurfaceBox(
        modifier.semantics { this.selected = selected }, onClick, null, RoundedCornerShape(8.dp), factor, null,
        colors.container(focused, selected), colors.content(focused, selected), interactionSource, content,
    )
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable RowScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    TvSurfaceBox(
        modifier, onClick, null, RoundedCornerShape(50), if (focused) 1.1f else 1f, null,
        if (focused) colors.focusedContainerColor else colors.containerColor,
        if (focused) colors.focusedContentColor else colors.contentColor, interactionSource,
    ) {
        Row(
            Modifier.padding(PaddingValues(horizontal = 16.dp, vertical = 10.dp)),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/**
 * The container colour is fixed, with no colours parameter like the library's Card has, and the
 * border shows only while the card is focused.
 */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    content: @Composable ColumnScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    TvSurfaceBox(
        modifier, onClick, onLongClick, RoundedCornerShape(8.dp), if (focused) scale.focusedScale else 1f,
        border.focusedBorder.takeIf { focused }, Color(0xFF1A1A1E), Color.White, interactionSource,
    ) {
        Column(content = content)
    }
}
