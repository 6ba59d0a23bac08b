/*
 * Captures all 71 arguments of TencentMapHelpersKt.TencentMapContent plus eight changed masks, so
 * a Composer can call that function again with the same inputs. The constructor copies each value
 * into a final field. invoke passes the fields back in constructor order, adds the Composer it
 * receives, and then adds the eight masks after each has gone through updateChangedFlags. The
 * constructor order, field order and call order must stay aligned whenever the target's signature
 * changes.
 */
package com.belsaren.android.footprint.map.tencent;

import android.location.Location;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.model.StepDataRealmModel;
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils$DrawPointAnimationType;

import mapdata.DataCacheManager;
import mapdata.DiskCache;
import mapdata.PhotoStyle;
import mapdata.TrackPoint;
import mapdata.TrackStyle;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;

public final class TencentMapScreenContent implements Function2 {
    /**
     * invoke reads each field exactly once, in declaration order; thirdText and fourthText pass
     * through locals first.
     */
    public final DiskCache diskCache;
    public final boolean firstFlag;
    public final List markers;
    public final List routes;
    public final int firstInt;
    public final Map firstMap;
    public final int secondInt;
    public final Map secondMap;
    public final List firstIndexList;
    public final int thirdInt;
    public final List secondIndexList;
    public final int fourthInt;
    public final TrackPoint trackPoint;
    public final List trackPoints;
    public final int fifthInt;
    public final boolean secondFlag;
    public final Function0 firstAction;
    public final List drawnPoints;
    public final boolean thirdFlag;
    public final boolean fourthFlag;
    public final TrackUtils$DrawPointAnimationType animationType;
    public final boolean fifthFlag;
    public final int sixthInt;
    public final double firstDouble;
    public final int seventhInt;
    public final List thirdIndexList;
    public final int eighthInt;
    public final int ninthInt;
    public final int tenthInt;
    public final List pendingPoints;
    public final int eleventhInt;
    public final PhotoStyle photoStyle;
    public final DataCacheManager dataCacheManager;
    public final TrackStyle trackStyle;
    public final double secondDouble;
    /**
     * An android.location.Location forwarded as the thirty-sixth argument.
     */
    public final Location location;
    /**
     * Forwarded untouched as the thirty-seventh argument.
     */
    public final Function6 content;
    public final Function0 secondAction;
    public final Function1 firstToggle;
    public final int twelfthInt;
    public final int thirteenthInt;
    public final int fourteenthInt;
    public final int fifteenthInt;
    public final Function1 secondToggle;
    public final List stepDataList;
    public final StepDataRealmModel stepData;
    public final Function1 textCallback;
    public final Function1 indexCallback;
    public final boolean sixthFlag;
    public final boolean seventhFlag;
    public final Function0 thirdAction;
    public final boolean eighthFlag;
    public final boolean ninthFlag;
    public final int sixteenthInt;
    public final int seventeenthInt;
    public final boolean tenthFlag;
    public final String firstText;
    public final String secondText;
    public final boolean eleventhFlag;
    public final List places;
    public final boolean twelfthFlag;
    public final double thirdDouble;
    public final double fourthDouble;
    public final int eighteenthInt;
    public final double fifthDouble;
    public final double sixthDouble;
    public final int nineteenthInt;
    public final List historyItems;
    /**
     * The only float among the arguments, sixty-ninth in order.
     */
    public final float floatValue;
    public final String thirdText;
    public final String fourthText;
    /**
     * Mask for the first ten forwarded values; it is the only one invoke sets bit 0 on before
     * updateChangedFlags.
     */
    public final int changed;
    /**
     * Compose packs the flags of ten parameters into each mask, so 71 values need eight masks:
     * changed1 covers values 11 to 20, and so on up to changed7, which covers value 71 alone.
     */
    public final int changed1;
    public final int changed2;
    public final int changed3;
    public final int changed4;
    public final int changed5;
    public final int changed6;
    public final int changed7;

    /**
     * Takes the 71 values in the exact order the target declares them, then the eight masks. Many
     * neighbours share a type, with runs of ints, booleans, doubles and Lists, so a swap still
     * compiles but feeds the wrong data. Growing past eighty values would need a ninth mask.
     */
    public TencentMapScreenContent(DiskCache diskCache, boolean firstFlag, List markers, List routes, int firstInt, Map firstMap, int secondInt, Map secondMap, List firstIndexList, int thirdInt, List secondIndexList, int fourthInt, TrackPoint trackPoint, List trackPoints, int fifthInt, boolean secondFlag, Function0 firstAction, List drawnPoints, boolean thirdFlag, boolean fourthFlag, TrackUtils$DrawPointAnimationType animationType, boolean fifthFlag, int sixthInt, double firstDouble, int seventhInt, List thirdIndexList, int eighthInt, int ninthInt, int tenthInt, List pendingPoints, int eleventhInt, PhotoStyle photoStyle, DataCacheManager dataCacheManager, TrackStyle trackStyle, double secondDouble, Location location, Function6 content, Function0 secondAction, Function1 firstToggle, int twelfthInt, int thirteenthInt, int fourteenthInt, int fifteenthInt, Function1 secondToggle, List stepDataList, StepDataRealmModel stepData, Function1 textCallback, Function1 indexCallback, boolean sixthFlag, boolean seventhFlag, Function0 thirdAction, boolean eighthFlag, boolean ninthFlag, int sixteenthInt, int seventeenthInt, boolean tenthFlag, String firstText, String secondText, boolean eleventhFlag, List places, boolean twelfthFlag, double thirdDouble, double fourthDouble, int eighteenthInt, double fifthDouble, double sixthDouble, int nineteenthInt, List historyItems, float floatValue, String thirdText, String fourthText, int changed, int changed1, int changed2, int changed3, int changed4, int changed5, int changed6, int changed7) {
        this.diskCache = diskCache;
        this.firstFlag = firstFlag;
        this.markers = markers;
        this.routes = routes;
        this.firstInt = firstInt;
        this.firstMap = firstMap;
        this.secondInt = secondInt;
        this.secondMap = secondMap;
        this.firstIndexList = firstIndexList;
        this.thirdInt = thirdInt;
        this.secondIndexList = secondIndexList;
        this.fourthInt = fourthInt;
        this.trackPoint = trackPoint;
        this.trackPoints = trackPoints;
        this.fifthInt = fifthInt;
        this.secondFlag = secondFlag;
        this.firstAction = firstAction;
        this.drawnPoints = drawnPoints;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
        this.animationType = animationType;
        this.fifthFlag = fifthFlag;
        this.sixthInt = sixthInt;
        this.firstDouble = firstDouble;
        this.seventhInt = seventhInt;
        this.thirdIndexList = thirdIndexList;
        this.eighthInt = eighthInt;
        this.ninthInt = ninthInt;
        this.tenthInt = tenthInt;
        this.pendingPoints = pendingPoints;
        this.eleventhInt = eleventhInt;
        this.photoStyle = photoStyle;
        this.dataCacheManager = dataCacheManager;
        this.trackStyle = trackStyle;
        this.secondDouble = secondDouble;
        this.location = location;
        this.content = content;
        this.secondAction = secondAction;
        this.firstToggle = firstToggle;
        this.twelfthInt = twelfthInt;
        this.thirteenthInt = thirteenthInt;
        this.fourteenthInt = fourteenthInt;
        this.fifteenthInt = fifteenthInt;
        this.secondToggle = secondToggle;
        this.stepDataList = stepDataList;
        this.stepData = stepData;
        this.textCallback = textCallback;
        this.indexCallback = indexCallback;
        this.sixthFlag = sixthFlag;
        this.seventhFlag = seventhFlag;
        this.thirdAction = thirdAction;
        this.eighthFlag = eighthFlag;
        this.ninthFlag = ninthFlag;
        this.sixteenthInt = sixteenthInt;
        this.seventeenthInt = seventeenthInt;
        this.tenthFlag = tenthFlag;
        this.firstText = firstText;
        this.secondText = secondText;
        this.eleventhFlag = eleventhFlag;
        this.places = places;
        this.twelfthFlag = twelfthFlag;
        this.thirdDouble = thirdDouble;
        this.fourthDouble = fourthDouble;
        this.eighteenthInt = eighteenthInt;
        this.fifthDouble = fifthDouble;
        this.sixthDouble = sixthDouble;
        this.nineteenthInt = nineteenthInt;
        this.historyItems = historyItems;
        this.floatValue = floatValue;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.changed3 = changed3;
        this.changed4 = changed4;
        this.changed5 = changed5;
        this.changed6 = changed6;
        this.changed7 = changed7;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A null or non-Integer second argument throws on the unboxing below; its value is not
        // used.
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Only this first mask gains bit 0, the forced-recomposition bit. For example, with
        // changed of 0b0100, updateChangedFlags receives 0b0101.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // The remaining seven masks go through updateChangedFlags without bit 0 being set.
        int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed2);
        int iUpdateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed3);
        int iUpdateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.changed4);
        int iUpdateChangedFlags6 = RecomposeScopeImplKt.updateChangedFlags(this.changed5);
        int iUpdateChangedFlags7 = RecomposeScopeImplKt.updateChangedFlags(this.changed6);
        int iUpdateChangedFlags8 = RecomposeScopeImplKt.updateChangedFlags(this.changed7);
        // Reading the two texts into locals does not change what the call receives; they stay the
        // seventieth and seventy-first arguments.
        String str = this.thirdText;
        String str2 = this.fourthText;
        // The order here must match the target parameter by parameter: the 71 values, then the
        // Composer, then the eight masks from changed to changed7.
        TencentMapHelpersKt.TencentMapContent(this.diskCache, this.firstFlag, this.markers, this.routes, this.firstInt, this.firstMap, this.secondInt, this.secondMap, this.firstIndexList, this.thirdInt, this.secondIndexList, this.fourthInt, this.trackPoint, this.trackPoints, this.fifthInt, this.secondFlag, this.firstAction, this.drawnPoints, this.thirdFlag, this.fourthFlag, this.animationType, this.fifthFlag, this.sixthInt, this.firstDouble, this.seventhInt, this.thirdIndexList, this.eighthInt, this.ninthInt, this.tenthInt, this.pendingPoints, this.eleventhInt, this.photoStyle, this.dataCacheManager, this.trackStyle, this.secondDouble, this.location, this.content, this.secondAction, this.firstToggle, this.twelfthInt, this.thirteenthInt, this.fourteenthInt, this.fifteenthInt, this.secondToggle, this.stepDataList, this.stepData, this.textCallback, this.indexCallback, this.sixthFlag, this.seventhFlag, this.thirdAction, this.eighthFlag, this.ninthFlag, this.sixteenthInt, this.seventeenthInt, this.tenthFlag, this.firstText, this.secondText, this.eleventhFlag, this.places, this.twelfthFlag, this.thirdDouble, this.fourthDouble, this.eighteenthInt, this.fifthDouble, this.sixthDouble, this.nineteenthInt, this.historyItems, this.floatValue, str, str2, composer, iUpdateChangedFlags, iUpdateChangedFlags2, iUpdateChangedFlags3, iUpdateChangedFlags4, iUpdateChangedFlags5, iUpdateChangedFlags6, iUpdateChangedFlags7, iUpdateChangedFlags8);
        return Unit.INSTANCE;
    }
}
