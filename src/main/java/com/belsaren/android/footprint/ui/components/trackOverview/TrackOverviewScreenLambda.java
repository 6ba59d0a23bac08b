/*
 * Re-enters TrackOverviewPanel with the values captured at construction. These are three lists, an
 * OverviewConfig, a count, a color, a TrackOverviewStyle, a click callback, a modifier and two
 * changed-flag words. invoke expects a Composer first and ignores the second argument.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import config.OverviewConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TrackOverviewScreenLambda implements Function2 {
    public final List primaryList;
    public final List secondaryList;
    public final List tertiaryList;
    public final OverviewConfig config;
    public final int count;
    public final long color;
    public final TrackOverviewStyle style;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int changed;
    /**
     * A second flags word, stored beside changed and handed to TrackOverviewPanel as its last
     * argument.
     */
    public final int changed1;

    public TrackOverviewScreenLambda(List primaryList, List secondaryList, List tertiaryList, OverviewConfig config, int count, long color, TrackOverviewStyle style, Function0 onClick, Modifier modifier, int changed, int changed1) {
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
        this.tertiaryList = tertiaryList;
        this.config = config;
        this.count = count;
        this.color = color;
        this.style = style;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Forcing the first word makes the restarted panel call recompose instead of skipping. For
        // example, stored flags of 0 become 1.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // Only the first word has 1 ORed in. changed1 goes through updateChangedFlags as it is, so
        // its bits are normalized but not forced.
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        TrackOverviewStyle style = this.style;
        Function0 onClick = this.onClick;
        Modifier modifier = this.modifier;
        // Both normalized words follow the Composer as the last two arguments, in the same order
        // as the stored fields.
        TrackOverviewPanelKt.TrackOverviewPanel(this.primaryList, this.secondaryList, this.tertiaryList, this.config, this.count, this.color, style, onClick, modifier, composer, updateChangedFlags, updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
