/*
 * Replays one call to MapboxMapUtilsKt.MapboxMapContent when Compose invokes it with a composer
 * and an integer. The constructor stores every argument in a final field. invoke forwards them all
 * in the same order, followed by the composer and eight change-flag words, each passed through
 * updateChangedFlags first. No field changes after construction, so repeated invocations make the
 * same call apart from the composer.
 */
package com.belsaren.android.footprint.map.mapbox;

import android.location.Location;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.model.StepDataRealmModel;
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils$DrawPointAnimationType;

import mapmodel.MapConfig;
import mapmodel.PhotoStyle;
import mapmodel.StyleConfig;
import mapmodel.TrackPoint;
import mapmodel.TrackStyle;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;

public final class MapboxMapContentComposable implements Function2 {

    /**
     * First of the captured arguments. Every field from here to markerColor is forwarded to
     * MapboxMapContent by position, so the field order, the constructor's parameter order and the
     * call in invoke must change together.
     */
    public final MapConfig mapConfig;

    public final boolean mapEnabled;

    /**
     * Lists and maps such as items and cityTags are stored by reference, so changes the caller
     * makes to them after construction are seen when invoke runs.
     */
    public final List items;

    public final List markers;

    public final int selectedIndex;

    public final Map cityTags;

    public final int mode;

    public final Map photoMap;

    public final List segments;

    public final int stepCount;

    public final List cityVisits;

    public final int colorIndex;

    public final TrackPoint startPoint;

    public final List routeCoords;

    public final int routeIndex;

    public final boolean followUser;

    /**
     * Callbacks such as onRecenter and onItemRender are never called here; they are handed on as
     * they are for MapboxMapContent to use.
     */
    public final Function0 onRecenter;

    public final List placeList;

    public final boolean showLabels;

    public final boolean showTrack;

    public final TrackUtils$DrawPointAnimationType animationType;

    public final boolean animate;

    public final int animationDuration;

    public final double animationProgress;

    public final int pointCount;

    public final List photoList;

    public final int lineColor;

    public final int lineWidth;

    public final int fillColor;

    public final List cityList;

    public final int zoomStep;

    public final PhotoStyle photoStyle;

    public final String styleUrl;

    /**
     * styleUrl, styleConfig and stylePath are held as separate values; this class does not choose
     * between them.
     */
    public final StyleConfig styleConfig;

    public final TrackStyle trackStyle;

    public final double bearing;

    /**
     * userLocation is fixed at construction and invoke does not refresh it, so a newer position
     * needs a new instance of this class.
     */
    public final Location userLocation;

    public final Function6 onItemRender;

    public final Function0 onCameraIdle;

    public final Function1 onRouteChange;

    /**
     * width, height, paddingStart and paddingEnd are plain ints, forwarded with no unit
     * conversion.
     */
    public final int width;

    public final int height;

    public final int paddingStart;

    public final int paddingEnd;

    public final Function1 onTrackChanged;

    public final List trackItems;

    public final StepDataRealmModel stepData;

    public final Function1 onStepChanged;

    public final Function1 onDataChanged;

    public final boolean hasPhotos;

    public final boolean hasTracks;

    public final Function0 onZoomChanged;

    public final boolean showCities;

    public final boolean showPhotos;

    /**
     * minZoom and maxZoom are not compared here, so an inverted pair reaches MapboxMapContent as
     * given.
     */
    public final int minZoom;

    public final int maxZoom;

    public final boolean useMapboxStyle;

    public final String stylePath;

    public final String cityName;

    public final boolean showRoute;

    public final List cityStats;

    public final boolean isLoading;

    /**
     * startLat, startLng and startZoom, and the matching end values, are forwarded as plain
     * numbers with no range check.
     */
    public final double startLat;

    public final double startLng;

    public final int startZoom;

    public final double endLat;

    public final double endLng;

    public final int endZoom;

    public final List markerList;

    /**
     * markerRadius is the only float field and is forwarded as a float without rounding.
     */
    public final float markerRadius;

    public final String markerLabel;

    public final String markerColor;

    /**
     * Eight words of Compose change flags captured with the arguments; invoke never forwards them
     * raw but rebuilds each one first.
     */
    public final int changedFlags;

    public final int changedFlags1;

    public final int changedFlags2;

    public final int changedFlags3;

    public final int changedFlags4;

    public final int changedFlags5;

    public final int changedFlags6;

    public final int changedFlags7;


    /**
     * Only assigns fields and does no validation, so nulls and any numbers are accepted and reach
     * MapboxMapContent unchanged.
     */
    public MapboxMapContentComposable(MapConfig mapConfig, boolean mapEnabled, List items, List markers, int selectedIndex, Map cityTags, int mode, Map photoMap, List segments, int stepCount, List cityVisits, int colorIndex, TrackPoint startPoint, List routeCoords, int routeIndex, boolean followUser, Function0 onRecenter, List placeList, boolean showLabels, boolean showTrack, TrackUtils$DrawPointAnimationType animationType, boolean animate, int animationDuration, double animationProgress, int pointCount, List photoList, int lineColor, int lineWidth, int fillColor, List cityList, int zoomStep, PhotoStyle photoStyle, String styleUrl, StyleConfig styleConfig, TrackStyle trackStyle, double bearing, Location userLocation, Function6 onItemRender, Function0 onCameraIdle, Function1 onRouteChange, int width, int height, int paddingStart, int paddingEnd, Function1 onTrackChanged, List trackItems, StepDataRealmModel stepData, Function1 onStepChanged, Function1 onDataChanged, boolean hasPhotos, boolean hasTracks, Function0 onZoomChanged, boolean showCities, boolean showPhotos, int minZoom, int maxZoom, boolean useMapboxStyle, String stylePath, String cityName, boolean showRoute, List cityStats, boolean isLoading, double startLat, double startLng, int startZoom, double endLat, double endLng, int endZoom, List markerList, float markerRadius, String markerLabel, String markerColor, int changedFlags, int changedFlags1, int changedFlags2, int changedFlags3, int changedFlags4, int changedFlags5, int changedFlags6, int changedFlags7) {
        this.mapConfig = mapConfig;
        this.mapEnabled = mapEnabled;
        this.items = items;
        this.markers = markers;
        this.selectedIndex = selectedIndex;
        this.cityTags = cityTags;
        this.mode = mode;
        this.photoMap = photoMap;
        this.segments = segments;
        this.stepCount = stepCount;
        this.cityVisits = cityVisits;
        this.colorIndex = colorIndex;
        this.startPoint = startPoint;
        this.routeCoords = routeCoords;
        this.routeIndex = routeIndex;
        this.followUser = followUser;
        this.onRecenter = onRecenter;
        this.placeList = placeList;
        this.showLabels = showLabels;
        this.showTrack = showTrack;
        this.animationType = animationType;
        this.animate = animate;
        this.animationDuration = animationDuration;
        this.animationProgress = animationProgress;
        this.pointCount = pointCount;
        this.photoList = photoList;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.fillColor = fillColor;
        this.cityList = cityList;
        this.zoomStep = zoomStep;
        this.photoStyle = photoStyle;
        this.styleUrl = styleUrl;
        this.styleConfig = styleConfig;
        this.trackStyle = trackStyle;
        this.bearing = bearing;
        this.userLocation = userLocation;
        this.onItemRender = onItemRender;
        this.onCameraIdle = onCameraIdle;
        this.onRouteChange = onRouteChange;
        this.width = width;
        this.height = height;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
        this.onTrackChanged = onTrackChanged;
        this.trackItems = trackItems;
        this.stepData = stepData;
        this.onStepChanged = onStepChanged;
        this.onDataChanged = onDataChanged;
        this.hasPhotos = hasPhotos;
        this.hasTracks = hasTracks;
        this.onZoomChanged = onZoomChanged;
        this.showCities = showCities;
        this.showPhotos = showPhotos;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.useMapboxStyle = useMapboxStyle;
        this.stylePath = stylePath;
        this.cityName = cityName;
        this.showRoute = showRoute;
        this.cityStats = cityStats;
        this.isLoading = isLoading;
        this.startLat = startLat;
        this.startLng = startLng;
        this.startZoom = startZoom;
        this.endLat = endLat;
        this.endLng = endLng;
        this.endZoom = endZoom;
        this.markerList = markerList;
        this.markerRadius = markerRadius;
        this.markerLabel = markerLabel;
        this.markerColor = markerColor;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
        this.changedFlags2 = changedFlags2;
        this.changedFlags3 = changedFlags3;
        this.changedFlags4 = changedFlags4;
        this.changedFlags5 = changedFlags5;
        this.changedFlags6 = changedFlags6;
        this.changedFlags7 = changedFlags7;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Only the first flags word gets its lowest bit set before updateChangedFlags; the other
        // seven pass through that function without it. Compose reads that bit as forcing the call
        // to run rather than skip.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int changed1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1);
        int changed2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        int changed3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags3);
        int changed4 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags4);
        int changed5 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags5);
        int changed6 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags6);
        int changed7 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags7);
        // markerLabel and markerColor are copied into locals; they are the last two captured
        // values, forwarded just before the composer.
        String str = this.markerLabel;
        String str2 = this.markerColor;
        // Argument order mirrors the field order: the captured values, then the composer, then
        // changed through changed7. A swap between two fields of the same type, such as width and
        // height, would still compile but would pass the wrong values.
        MapboxMapUtilsKt.MapboxMapContent(this.mapConfig, this.mapEnabled, this.items, this.markers, this.selectedIndex, this.cityTags, this.mode, this.photoMap, this.segments, this.stepCount, this.cityVisits, this.colorIndex, this.startPoint, this.routeCoords, this.routeIndex, this.followUser, this.onRecenter, this.placeList, this.showLabels, this.showTrack, this.animationType, this.animate, this.animationDuration, this.animationProgress, this.pointCount, this.photoList, this.lineColor, this.lineWidth, this.fillColor, this.cityList, this.zoomStep, this.photoStyle, this.styleUrl, this.styleConfig, this.trackStyle, this.bearing, this.userLocation, this.onItemRender, this.onCameraIdle, this.onRouteChange, this.width, this.height, this.paddingStart, this.paddingEnd, this.onTrackChanged, this.trackItems, this.stepData, this.onStepChanged, this.onDataChanged, this.hasPhotos, this.hasTracks, this.onZoomChanged, this.showCities, this.showPhotos, this.minZoom, this.maxZoom, this.useMapboxStyle, this.stylePath, this.cityName, this.showRoute, this.cityStats, this.isLoading, this.startLat, this.startLng, this.startZoom, this.endLat, this.endLng, this.endZoom, this.markerList, this.markerRadius, str, str2, composer, changed, changed1, changed2, changed3, changed4, changed5, changed6, changed7);
        return Unit.INSTANCE;
    }
}
