// Stand-in for haze's haze-materials module, which no registry serves: the one material the
// app calls, a thin frosted layer over its container colour.
package dev.chrisbanes.haze.materials

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint

object HazeMaterials {
    @Composable
    fun thin(containerColor: Color): HazeStyle = HazeStyle(
        backgroundColor = containerColor,
        tint = HazeTint(containerColor.copy(alpha = 0.6f)),
        blurRadius = 12.dp,
        noiseFactor = 0.15f,
    )
}
