/*
 * Freezes the 75 arguments of one MapTripKt.MapContent call together with eight saved change-flag
 * ints, and when invoked with a Composer repeats the call with exactly those values. The
 * constructor assigns each parameter to a final field of the same name. Invoke copies every field
 * into a local in parameter order, forces the first flags int, runs updateChangedFlags over all
 * eight and passes them after the Composer. Nothing is computed or checked, so any change to
 * MapContent's signature must be mirrored in the field list, the constructor and the call.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.location.Location;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import h1.TrackPoint;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function9;

public final class MapScreenLambda implements Function2 {
   /**
    * This is the first of 75 call arguments. Field order matches MapContent's parameter order, and
    * the constructor and invoke both depend on all three lists staying in step.
    */
   public final boolean isFirstLoad;
   /**
    * Lists and maps such as steps, stepCountByDay and pointsByDay are stored by reference. A
    * collection changed after construction therefore reaches MapContent in its changed state.
    */
   public final List steps;
   public final List routes;
   public final int stepCount;
   public final Map stepCountByDay;
   public final int dayIndex;
   public final Map pointsByDay;
   public final List segments;
   public final int zoomLevel;
   /**
    * TrackPoint and StepDataRealmModel values are passed on as given and never read here.
    */
   public final TrackPoint timeline;
   public final StepDataRealmModel stepData;
   public final List trackPoints;
   public final int selectedIndex;
   public final boolean isSelected;
   public final Function0 onDismiss;
   public final List markers;
   /**
    * Booleans such as showLabels and showRoute, or isEnabled, isVisible and isLocked, share a type
    * with no grouping. Their position is all that ties each one to its parameter.
    */
   public final boolean showLabels;
   public final boolean showRoute;
   /**
    * Passed straight through; this class never compares or switches on the animation type.
    */
   public final TrackUtils.DrawPointAnimationType animationType;
   public final boolean isAnimating;
   public final int frameCount;
   public final double duration;
   public final int pointCount;
   public final List overlays;
   /**
    * startX, startY, endX and endY are four adjacent ints, so a reorder compiles but moves values
    * between parameters.
    */
   public final int startX;
   public final int startY;
   public final int endX;
   public final int endY;
   public final List labels;
   public final int labelOffset;
   public final int labelHeight;
   public final boolean isEnabled;
   public final boolean isVisible;
   public final boolean isLocked;
   /**
    * centerLat and centerLng, like startTime and endTime or speed and altitude, are adjacent
    * doubles with the same swap risk.
    */
   public final double centerLat;
   public final double centerLng;
   public final int mapType;
   public final String title;
   public final boolean isCompact;
   public final String subtitle;
   public final String footer;
   /**
    * No field is checked for null, so a null Location or list reaches MapContent unchanged.
    */
   public final Location location;
   /**
    * This is the only Function9 argument, so its type alone fixes its slot. The many Function0 and
    * Function1 callbacks, by contrast, can be swapped without a compile error.
    */
   public final Function9 onMapTap;
   public final Function0 onClose;
   public final Function1 onSelect;
   /**
    * selectedId and selectedIndex are separate ints stored independently, and nothing here relates
    * one to the other.
    */
   public final int selectedId;
   public final int columns;
   public final int rows;
   public final int padding;
   public final Function1 onZoom;
   public final List items;
   public final Function1 onItemClick;
   public final Function1 onItemLongClick;
   public final boolean isBusy;
   public final boolean hasError;
   public final Function0 onRetry;
   public final boolean showHeader;
   public final boolean showFooter;
   public final boolean isDark;
   /**
    * minZoom and maxZoom are passed on as given; this class does not compare them.
    */
   public final int minZoom;
   public final int maxZoom;
   public final boolean isClickable;
   public final boolean isScrollable;
   public final List extras;
   public final boolean hasPermission;
   public final double startTime;
   public final double endTime;
   public final int timeZone;
   public final double speed;
   public final double altitude;
   public final int accuracy;
   public final List history;
   /**
    * This is the only float argument, matching MapContent's only float parameter.
    */
   public final float heading;
   public final String tag;
   public final String label;
   /**
    * These are eight ints of Compose change bits. At ten parameters per int, three bits each, 75
    * parameters need ceil(75 / 10) = 8 ints, and the eighth covers only the last five, from
    * accuracy through label.
    */
   public final int changedFlags1;
   public final int changedFlags2;
   public final int changedFlags3;
   public final int changedFlags4;
   public final int changedFlags5;
   public final int changedFlags6;
   public final int changedFlags7;
   public final int changedFlags8;

   /**
    * Assigns each argument to its field without copying or validation. The flag ints are stored
    * raw and adjusted only in invoke.
    */
   public MapScreenLambda(boolean isFirstLoad, List steps, List routes, int stepCount, Map stepCountByDay, int dayIndex, Map pointsByDay, List segments, int zoomLevel, TrackPoint timeline, StepDataRealmModel stepData, List trackPoints, int selectedIndex, boolean isSelected, Function0 onDismiss, List markers, boolean showLabels, boolean showRoute, TrackUtils.DrawPointAnimationType animationType, boolean isAnimating, int frameCount, double duration, int pointCount, List overlays, int startX, int startY, int endX, int endY, List labels, int labelOffset, int labelHeight, boolean isEnabled, boolean isVisible, boolean isLocked, double centerLat, double centerLng, int mapType, String title, boolean isCompact, String subtitle, String footer, Location location, Function9 onMapTap, Function0 onClose, Function1 onSelect, int selectedId, int columns, int rows, int padding, Function1 onZoom, List items, Function1 onItemClick, Function1 onItemLongClick, boolean isBusy, boolean hasError, Function0 onRetry, boolean showHeader, boolean showFooter, boolean isDark, int minZoom, int maxZoom, boolean isClickable, boolean isScrollable, List extras, boolean hasPermission, double startTime, double endTime, int timeZone, double speed, double altitude, int accuracy, List history, float heading, String tag, String label, int changedFlags1, int changedFlags2, int changedFlags3, int changedFlags4, int changedFlags5, int changedFlags6, int changedFlags7, int changedFlags8) {
      this.isFirstLoad = isFirstLoad;
      this.steps = steps;
      this.routes = routes;
      this.stepCount = stepCount;
      this.stepCountByDay = stepCountByDay;
      this.dayIndex = dayIndex;
      this.pointsByDay = pointsByDay;
      this.segments = segments;
      this.zoomLevel = zoomLevel;
      this.timeline = timeline;
      this.stepData = stepData;
      this.trackPoints = trackPoints;
      this.selectedIndex = selectedIndex;
      this.isSelected = isSelected;
      this.onDismiss = onDismiss;
      this.markers = markers;
      this.showLabels = showLabels;
      this.showRoute = showRoute;
      this.animationType = animationType;
      this.isAnimating = isAnimating;
      this.frameCount = frameCount;
      this.duration = duration;
      this.pointCount = pointCount;
      this.overlays = overlays;
      this.startX = startX;
      this.startY = startY;
      this.endX = endX;
      this.endY = endY;
      this.labels = labels;
      this.labelOffset = labelOffset;
      this.labelHeight = labelHeight;
      this.isEnabled = isEnabled;
      this.isVisible = isVisible;
      this.isLocked = isLocked;
      this.centerLat = centerLat;
      this.centerLng = centerLng;
      this.mapType = mapType;
      this.title = title;
      this.isCompact = isCompact;
      this.subtitle = subtitle;
      this.footer = footer;
      this.location = location;
      this.onMapTap = onMapTap;
      this.onClose = onClose;
      this.onSelect = onSelect;
      this.selectedId = selectedId;
      this.columns = columns;
      this.rows = rows;
      this.padding = padding;
      this.onZoom = onZoom;
      this.items = items;
      this.onItemClick = onItemClick;
      this.onItemLongClick = onItemLongClick;
      this.isBusy = isBusy;
      this.hasError = hasError;
      this.onRetry = onRetry;
      this.showHeader = showHeader;
      this.showFooter = showFooter;
      this.isDark = isDark;
      this.minZoom = minZoom;
      this.maxZoom = maxZoom;
      this.isClickable = isClickable;
      this.isScrollable = isScrollable;
      this.extras = extras;
      this.hasPermission = hasPermission;
      this.startTime = startTime;
      this.endTime = endTime;
      this.timeZone = timeZone;
      this.speed = speed;
      this.altitude = altitude;
      this.accuracy = accuracy;
      this.history = history;
      this.heading = heading;
      this.tag = tag;
      this.label = label;
      this.changedFlags1 = changedFlags1;
      this.changedFlags2 = changedFlags2;
      this.changedFlags3 = changedFlags3;
      this.changedFlags4 = changedFlags4;
      this.changedFlags5 = changedFlags5;
      this.changedFlags6 = changedFlags6;
      this.changedFlags7 = changedFlags7;
      this.changedFlags8 = changedFlags8;
   }

   public final Object invoke(Object composerObject, Object changed) {
      // Only the first int holds the force bit, so only it gets "| 1". The other seven keep just
      // their per-parameter bits through updateChangedFlags.
      int updatedFlags1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1 | 1);
      int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
      int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags3);
      int updatedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags4);
      int updatedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags5);
      int updatedFlags6 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags6);
      int updatedFlags7 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags7);
      int updatedFlags8 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags8);
      // Each local is a plain read of a final field, so the values cannot change between here and
      // the call.
      boolean isFirstLoad = this.isFirstLoad;
      List steps = this.steps;
      List routes = this.routes;
      int stepCount = this.stepCount;
      Map stepCountByDay = this.stepCountByDay;
      int dayIndex = this.dayIndex;
      Map pointsByDay = this.pointsByDay;
      List segments = this.segments;
      int zoomLevel = this.zoomLevel;
      TrackPoint timeline = this.timeline;
      StepDataRealmModel stepData = this.stepData;
      List trackPoints = this.trackPoints;
      int selectedIndex = this.selectedIndex;
      boolean isSelected = this.isSelected;
      Function0 onDismiss = this.onDismiss;
      List markers = this.markers;
      boolean showLabels = this.showLabels;
      boolean showRoute = this.showRoute;
      TrackUtils.DrawPointAnimationType animationType = this.animationType;
      boolean isAnimating = this.isAnimating;
      int frameCount = this.frameCount;
      double duration = this.duration;
      int pointCount = this.pointCount;
      List overlays = this.overlays;
      int startX = this.startX;
      int startY = this.startY;
      int endX = this.endX;
      int endY = this.endY;
      List labels = this.labels;
      int labelOffset = this.labelOffset;
      int labelHeight = this.labelHeight;
      boolean isEnabled = this.isEnabled;
      boolean isVisible = this.isVisible;
      boolean isLocked = this.isLocked;
      double centerLat = this.centerLat;
      double centerLng = this.centerLng;
      int mapType = this.mapType;
      String title = this.title;
      boolean isCompact = this.isCompact;
      String subtitle = this.subtitle;
      String footer = this.footer;
      Location location = this.location;
      Function9 onMapTap = this.onMapTap;
      Function0 onClose = this.onClose;
      Function1 onSelect = this.onSelect;
      int selectedId = this.selectedId;
      int columns = this.columns;
      int rows = this.rows;
      int padding = this.padding;
      Function1 onZoom = this.onZoom;
      List items = this.items;
      Function1 onItemClick = this.onItemClick;
      Function1 onItemLongClick = this.onItemLongClick;
      boolean isBusy = this.isBusy;
      boolean hasError = this.hasError;
      Function0 onRetry = this.onRetry;
      boolean showHeader = this.showHeader;
      boolean showFooter = this.showFooter;
      boolean isDark = this.isDark;
      int minZoom = this.minZoom;
      int maxZoom = this.maxZoom;
      boolean isClickable = this.isClickable;
      boolean isScrollable = this.isScrollable;
      List extras = this.extras;
      boolean hasPermission = this.hasPermission;
      double startTime = this.startTime;
      double endTime = this.endTime;
      int timeZone = this.timeZone;
      double speed = this.speed;
      double altitude = this.altitude;
      int accuracy = this.accuracy;
      List history = this.history;
      float heading = this.heading;
      String tag = this.tag;
      String label = this.label;
      // Invoke requires a Composer and an Integer through these casts. The Integer's value is
      // discarded, and only the saved flags reach MapContent.
      Composer composer = (Composer)composerObject;
      ((Integer)changed).intValue();
      // The arguments must follow MapContent's parameter order exactly, then the Composer, then
      // the eight adjusted flag ints. Because most arguments share a type with a neighbour, a
      // misordering is not caught at compile time.
      MapTripKt.MapContent(isFirstLoad, steps, routes, stepCount, stepCountByDay, dayIndex, pointsByDay, segments, zoomLevel, timeline, stepData, trackPoints, selectedIndex, isSelected, onDismiss, markers, showLabels, showRoute, animationType, isAnimating, frameCount, duration, pointCount, overlays, startX, startY, endX, endY, labels, labelOffset, labelHeight, isEnabled, isVisible, isLocked, centerLat, centerLng, mapType, title, isCompact, subtitle, footer, location, onMapTap, onClose, onSelect, selectedId, columns, rows, padding, onZoom, items, onItemClick, onItemLongClick, isBusy, hasError, onRetry, showHeader, showFooter, isDark, minZoom, maxZoom, isClickable, isScrollable, extras, hasPermission, startTime, endTime, timeZone, speed, altitude, accuracy, history, heading, tag, label, composer, updatedFlags1, updatedFlags2, updatedFlags3, updatedFlags4, updatedFlags5, updatedFlags6, updatedFlags7, updatedFlags8);
      // Unit.INSTANCE is what a Kotlin function with no result returns through Function2.
      return Unit.INSTANCE;
   }
}
