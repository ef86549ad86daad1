/*
 * Builds a 24 by 24 vector icon whose single white-filled path is traced clockwise in viewport
 * units.
 */
package com.tormevan.tv.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Rail icon of the request route: a plain placeholder, one filled rounded square. */
val IcNavRequest: ImageVector = ImageVector.Builder(
    name = "IcNavRequest",
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).path(fill = SolidColor(Color.White)) {
    // Each straight edge stops 2 units short of a corner and each quadTo uses that corner as its
    // control point, so the square spans 4 to 20 with curved corners.
    moveTo(6f, 4f)
    lineTo(18f, 4f)
    quadTo(20f, 4f, 20f, 6f)
    lineTo(20f, 18f)
    quadTo(20f, 20f, 18f, 20f)
    lineTo(6f, 20f)
    quadTo(4f, 20f, 4f, 18f)
    lineTo(4f, 6f)
    quadTo(4f, 4f, 6f, 4f)
    close()
}.build()
