/*
 * Immutable holder for one menu entry: icon and title resource ids, an enabled flag, a label, a
 * click callback, and the style and action that go with it. All fields are public and final, set
 * once by the constructor.
 */
package com.belsaren.android.footprint.ui.components;

import com.belsaren.android.footprint.ItemAction;
import com.belsaren.android.footprint.ItemStyle;

import kotlin.jvm.functions.Function0;

/**
 * 菜单项数据
 */
public final class MenuItemData {
    public final int iconRes;
    public final int titleRes;
    public final boolean enabled;
    public final String label;
    public final Function0 onClick;
    public final ItemStyle style;
    public final ItemAction action;

    public MenuItemData(int iconRes, int titleRes, boolean enabled, String label, Function0 onClick,
            ItemStyle style, ItemAction action) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.enabled = enabled;
        this.label = label;
        this.onClick = onClick;
        this.style = style;
        this.action = action;
    }
}
