/*
 * Adds one 32 dp colour swatch per entry in colors to a lazy list. Tapping a swatch writes its
 * colour into the shared selectedColor state first and then calls onColorSelected with the same
 * colour.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// 运动配置界面中 LazyRow 的颜色选项，每个颜色一项
class ColorRowContent(
	@JvmField val onColorSelected: (Color) -> Unit,
	@JvmField val colors: List<Color>,
	@JvmField val selectedColor: MutableState<Color>
) : (LazyListScope) -> Unit {
	override fun invoke(scope: LazyListScope) {
		for (color in colors) {
			// No key is given, so each swatch is identified by its position, and a duplicate
			// colour gets its own swatch.
			scope.item {
				Box(
					modifier = Modifier
						.size(32.dp)
						.background(color)
						.clickable {
							selectedColor.value = color
							onColorSelected(color)
						}
				)
			}
		}
	}
}
