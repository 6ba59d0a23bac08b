/*
 * Bundles the captured arguments for fourteen different composables into one Function2 so that a
 * Composer can call the chosen one again later. Each constructor stores up to three object
 * arguments, one boolean, the caller's changed mask and a kind. invoke switches on kind, casts the
 * stored objects back to the types that composable expects, and calls it with the Composer it is
 * handed. The three generic constructors differ in where the boolean sits in their parameter
 * lists, so callers must put each argument in the slot that the matching case reads.
 */
package com.belsaren.android.footprint.map.mapbox;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ble.BleState;
import com.belsaren.android.footprint.model.FavoritePlace;
import com.belsaren.android.footprint.ui.components.RecordMode;
import com.belsaren.android.footprint.ui.components.RecordModeItems;
import com.belsaren.android.footprint.ui.components.aboutScreen.AboutScreenKt;
import com.belsaren.android.footprint.ui.components.baiduBackup.BaiduBackupUiKt;
import com.belsaren.android.footprint.ui.components.favorite.FavoritePlacesScreenKt;
import com.belsaren.android.footprint.ui.components.labScreen.BleLabScreenKt;
import com.belsaren.android.footprint.ui.components.mapScreen.BleDeviceButtonKt;
import com.belsaren.android.footprint.ui.components.mapScreen.MapLinePointToggleViewKt;
import com.belsaren.android.footprint.ui.components.mapScreen.MapScreenState;
import com.belsaren.android.footprint.ui.components.mapScreen.ShareDialogKt;
import com.belsaren.android.footprint.ui.components.mapScreen.TrajectoryShareCardDialogKt;
import com.belsaren.android.footprint.ui.components.runningMode.RunningRecordSheetKt;
import com.belsaren.android.footprint.ui.components.settingScreen.LanguageSettingsActivity;
import com.belsaren.android.footprint.ui.components.settingScreen.NotificationSettingsActivityKt;
import com.belsaren.android.footprint.ui.components.wheel.BottomSheetDateTimePickerKt;
import com.mapbox.maps.MapboxMap;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import blur.HazeState;

import picker.DateTimeSelection;

import mapdata.PhotoStyle;

import theme.ThemeConfig;

public final class MapboxComposeLambda implements Function2 {
    // Selects which composable this shared lambda class invokes.
    public final int kind;
    /**
     * Holds whatever argument the chosen case reads from this slot: a MapboxMap for kind 0, a
     * Function0 for kind 3, a String for kinds 2, 9 and 12. Nothing is checked when it is stored,
     * so a wrong type only fails with ClassCastException once invoke casts it.
     */
    public final Object first;
    /**
     * Second stored argument; for kind 3 this is the List, even though the kind-3 constructor
     * takes the list as its first parameter.
     */
    public final Object second;
    public final Object third;
    /**
     * The single boolean that every branch of invoke forwards, at whatever position its target
     * declares it.
     */
    public final boolean flag;
    /**
     * Changed mask the caller received; invoke always forwards it with bit 0 set and passed
     * through updateChangedFlags, never unchanged.
     */
    public final int changed;

    /**
     * Variant whose second parameter is typed String; that String goes to second, and the object
     * after the boolean goes to third.
     */
    public MapboxComposeLambda(Object obj, String str, boolean z, Object obj2, int i, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = str;
        this.flag = z;
        this.third = obj2;
        this.changed = i;
    }

    /**
     * Variant with the boolean second; obj, obj2 and obj3 fill first, second and third in that
     * order.
     */
    public MapboxComposeLambda(Object obj, boolean z, Object obj2, Object obj3, int i, int i2) {
        this.kind = i2;
        this.first = obj;
        this.flag = z;
        this.second = obj2;
        this.third = obj3;
        this.changed = i;
    }

    /**
     * Variant with the boolean first; the three objects again fill first, second and third in
     * order.
     */
    public MapboxComposeLambda(boolean z, Object obj, Object obj2, Object obj3, int i, int i2) {
        this.kind = i2;
        this.flag = z;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.changed = i;
    }

    /**
     * Typed shortcut that fixes kind 0, so invoke calls renderPhotos with this map, list, style
     * and flag.
     */
    public MapboxComposeLambda(MapboxMap obj, List obj2, PhotoStyle obj3, boolean z, int i) {
        this.kind = 0;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.flag = z;
        this.changed = i;
    }

    /**
     * Fixes kind 3 and swaps slots: the Function0 goes to first and the list to second, which is
     * the order case 3 reads them back in.
     */
    public MapboxComposeLambda(List list, boolean z, Function0 function0, Function1 function1, int i) {
        this.kind = 3;
        this.second = list;
        this.flag = z;
        this.first = function0;
        this.third = function1;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any kind outside 0 to 12, negatives included, falls to the default branch and calls
        // showDateTimePicker.
        switch (this.kind) {
            case 0:
                // The second argument must be a non-null Integer, because the unboxing below
                // throws otherwise; its value is discarded. Every case repeats this.
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Sets bit 0 of the mask, which the Compose runtime reads as a forced
                // recomposition, then lets updateChangedFlags adjust it. For example, a caller
                // mask of 0b0110 goes in as 0b0111.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                MapboxRenderers.renderPhotos((MapboxMap) this.first, (List) this.second, (PhotoStyle) this.third, this.flag, composer, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Here the boolean is the target's second parameter, while ThemeConfig comes from
                // second and the Function0 from third.
                RecordModeItems.recordModeItem((RecordMode) this.first, this.flag, (ThemeConfig) this.second, (Function0) this.third, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AboutScreenKt.aboutItemWithBadge((String) this.first, this.flag, (String) this.second, (Function0) this.third, composer3, updateChangedFlags3);
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Reads second before first, undoing the swap made by the kind-3 constructor.
                BaiduBackupUiKt.drawCloudFilesCard((List) this.second, this.flag, (Function0) this.first, (Function1) this.third, composer4, updateChangedFlags4);
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                FavoritePlacesScreenKt.FavoritePlaceItem((FavoritePlace) this.first, this.flag, (Function0) this.second, (Function0) this.third, composer5, updateChangedFlags5);
                return Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags6 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                BleLabScreenKt.bleClientStatusCard((BleState) this.first, (String) this.second, this.flag, (Function0) this.third, composer6, updateChangedFlags6);
                return Unit.INSTANCE;
            case 6:
                Composer composer7 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags7 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Kinds 6 to 9 cast one slot to Modifier.Companion, so only the bare Modifier
                // companion can be stored there; any chained Modifier would throw
                // ClassCastException.
                BleDeviceButtonKt.BleDeviceButton(this.flag, (HazeState) this.first, (Modifier.Companion) this.second, (Function0) this.third, composer7, updateChangedFlags7);
                return Unit.INSTANCE;
            case 7:
                Composer composer8 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags8 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                MapLinePointToggleViewKt.mapLinePointToggleView(this.flag, (Function1) this.first, (HazeState) this.second, (Modifier.Companion) this.third, composer8, updateChangedFlags8);
                return Unit.INSTANCE;
            case 8:
                Composer composer9 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags9 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ShareDialogKt.ShareTypeSegmentedSwitch((MapScreenState) this.first, this.flag, (Function1) this.second, (Modifier.Companion) this.third, composer9, updateChangedFlags9);
                return Unit.INSTANCE;
            case 9:
                Composer composer10 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags10 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                TrajectoryShareCardDialogKt.cardStatItem((String) this.first, (String) this.second, this.flag, (Modifier.Companion) this.third, composer10, updateChangedFlags10);
                return Unit.INSTANCE;
            case 10:
                Composer composer11 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags11 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                RunningRecordSheetKt.runningRecordSheet(this.flag, (Function0) this.first, (Function1) this.second, (Function0) this.third, composer11, updateChangedFlags11);
                return Unit.INSTANCE;
            case 11:
                Composer composer12 = (Composer) obj;
                ((Integer) obj2).intValue();
                int defaultFlag = LanguageSettingsActivity.DEFAULT_FLAG;
                // Unlike the other cases, this calls an instance method on the stored activity,
                // and that method takes the flags and Composer first and the boolean last.
                int updateChangedFlags12 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ((LanguageSettingsActivity) this.first).languageOptionItem(updateChangedFlags12, composer12, (String) this.second, (Function0) this.third, this.flag);
                return Unit.INSTANCE;
            case 12:
                Composer composer13 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags13 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                NotificationSettingsActivityKt.NotificationSwitchItem((String) this.first, (String) this.second, this.flag, (Function1) this.third, composer13, updateChangedFlags13);
                return Unit.INSTANCE;
            default:
                Composer composer14 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags14 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Reached for every kind above 12 or below 0; the DateTimeSelection sits in first
                // and the two callbacks in second and third.
                BottomSheetDateTimePickerKt.showDateTimePicker(this.flag, (DateTimeSelection) this.first, (Function1) this.second, (Function0) this.third, composer14, updateChangedFlags14);
                return Unit.INSTANCE;
        }
    }
}
