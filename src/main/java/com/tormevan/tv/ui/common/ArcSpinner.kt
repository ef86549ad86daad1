/*
 * Draws a loading indicator: a 110° arc in XtRed that turns once every 900 ms, forever. A sweep
 * gradient fades the arc to transparent at both ends.
 */
package com.tormevan.tv.ui.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tormevan.tv.ui.theme.XtRed

@Composable
fun ArcSpinner(modifier: Modifier = Modifier, spinnerSize: Dp = 56.dp) {
    val transition = rememberInfiniteTransition(label = "arc-spinner")
    // With linear easing and Restart, the spin keeps a constant speed. The jump from 360° back to
    // 0° can't be seen.
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
        label = "rotation",
    )
    val solid = XtRed
    val clear = XtRed.copy(alpha = 0f)
    val arcDegrees = 110f
    // Gradient stops are fractions of a full circle, so 110° becomes about 0.306.
    val arcFraction = arcDegrees / 360f

    Canvas(modifier = modifier.size(spinnerSize)) {
        // The stroke is 7% of the shorter side, so the default 56dp gives about 3.9dp.
        val strokeWidthPx = size.minDimension * 0.07f
        // Shrinking the arc's bounds by half the stroke keeps the stroke inside the canvas.
        val inset = strokeWidthPx / 2f
        val arcSize = Size(size.width - inset * 2f, size.height - inset * 2f)
        // The gradient is clear at 0°, opaque at 55° in mid-arc, clear again at 110°, and stays
        // clear after that. It starts at 0° like the arc.
        val sweep = Brush.sweepGradient(
            0f to clear,
            (arcFraction / 2f) to solid,
            arcFraction to clear,
            1f to clear,
        )
        // The arc and its gradient turn together, so the fade stays lined up with the arc.
        rotate(degrees = rotation, pivot = center) {
            drawArc(
                brush = sweep,
                startAngle = 0f,
                sweepAngle = arcDegrees,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = arcSize,
                style = Stroke(width = strokeWidthPx, cap = StrokeCap.Butt),
            )
        }
    }
}
