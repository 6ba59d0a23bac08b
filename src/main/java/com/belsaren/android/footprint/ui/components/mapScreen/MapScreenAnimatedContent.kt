/*
 * Renders the detail data panel on the map screen and turns each of its callbacks into writes on
 * the shared MapScreenState, which the map reads. The selection is kept in zoomLock as a set of
 * dataTime values, and selectedIds is rebuilt from it and routeList each time the panel is
 * composed. Some fields, such as tickCount, selectedIndex, visibleSteps and pendingCount, are
 * bumped by one instead of being assigned a value. The day-data, pre-delete and cancel handlers
 * first write state and then pass it to a new DetailPanelHandler built on the same coroutine
 * scope.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.DetailDataPanel
import dev.chrisbanes.haze.HazeState
import geo.TrackPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState

class MapScreenAnimatedContent(
    private val state: MapScreenState,
    private val coroutineScope: CoroutineScope,
    private val hazeState: HazeState,
    ) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        DetailDataPanel(
            onClose = {
                resetDetailState(state)
                state.showStats.value = false
            },
            onPointsLoaded = { newList, isPlaying -> onDayDataChanged(newList, isPlaying) },
            onPointClick = { dataPoint -> onDataPointSelected(dataPoint) },
            onSelectionChanged = { selected -> onSelectedList(selected.toList()) },
            onDeletePoint = { dataPoint -> onDeleted(listOf(dataPoint)) },
            onPanelHeightChanged = { height -> setTickValue(height.value.toInt()) },
            onPreDeletePointsChanged = { list -> deleteSelectedPoints(list) },
            onClearSelection = { cancelPreDelete() },
            onDeletePoints = { list -> onDeleted(list) },
            onEditModeChanged = { enabled -> setSelectionEnabled(enabled) },
            selectedIds = state.routeList.value.filter { it.dataTime in state.zoomLock.value }.toSet(),
            highlightPoint = state.nextStep.value,
            mapState = hazeState,
        )
    }

    /**
     * The state parameter is the same object as the field, since onClose passes it in. A paused
     * flag is consumed here: selectedIndex is bumped and the pause is cleared.
     */
    private fun resetDetailState (state: MapScreenState) {
        state.clusterEnabled.value = false
        state.history.value = emptyList()
        state.filteredSteps.value = emptyList()
        state.tickCount.value += 1
        state.hasTrack.value = false
        state.zoomLock.value = emptySet()
        state.nextStep.value = null
        // 若從暫停狀態離開，則清空暫停資訊
        if (state.paused.value) {
            state.selectedIndex.value += 1
            state.paused.value = false
        }
        // 若有待預覽的資料點，恢復其選取狀態
        if (state.shouldRetry.value && state.previewStep.value != null) {
            val lastPreviewStep = state.previewStep.value!!
            state.infoVisible.value = true
            state.focusStep.value = lastPreviewStep
            val lastPreviewPoint = TrackPoint.GeoPointFactory.fromLngLat(
                lastPreviewStep.longitude,
                lastPreviewStep.latitude
            )
            state.routeInfo.value = lastPreviewPoint
            state.stepDetail.value = lastPreviewStep
            state.pendingCount.value += 1
            state.locked.value = true
            state.shouldRetry.value = false
            state.previewStep.value = null
            state.keepScreenOn.value = false
        } else {
            state.routeInfo.value = null
            state.stepDetail.value = null
            state.previewStep.value = null
            state.shouldRetry.value = false
            state.keepScreenOn.value = false
        }
    }


    /**
     * Receives the panel height as a whole number, because the caller truncates it with toInt, so
     * 123.7 becomes 123.
     */
    private fun setTickValue(int: Int){
        state.refreshInterval.value = int
    }


    /**
     * Points are matched by dataTime. For example, routeList times 1, 2 and 3 with {2} pending
     * give a remainder of 1 and 3. routeList itself is left unchanged, and only the remainder is
     * handed to the handler.
     */
    private fun deleteSelectedPoints(dataPointsToDelete: List<StepDataRealmModel>) {
        state.animationType.value = TrackUtils.DrawPointAnimationType.FREE_MODE
        state.filteredSteps.value = dataPointsToDelete
        val deleteTimestamps = dataPointsToDelete.map { it.dataTime }.toSet()
        val remained = state.routeList.value.filterNot { it.dataTime in deleteTimestamps } // 刪除後剩餘點

        DetailPanelHandler(coroutineScope).onPreDeleteDataPoints(state, remained)
    }

    private fun cancelPreDelete() {
        state.animationType.value = TrackUtils.DrawPointAnimationType.FREE_MODE
        state.filteredSteps.value = emptyList() // 刪除集合資訊清空
        state.nearbySteps.value = emptyList()
        // hasTrack is the edit-mode flag, as set by setSelectionEnabled. Outside edit mode, a
        // single tapped point stays focused and remains the only entry in zoomLock.
        if (!state.hasTrack.value && state.nextStep.value != null) {
            val nextStep = state.nextStep.value!!
            state.routeInfo.value = TrackPoint.GeoPointFactory.fromLngLat(
                nextStep.longitude,
                nextStep.latitude
            )
            state.stepDetail.value = nextStep
            state.zoomLock.value = setOf(nextStep.dataTime)
        } else {
            state.routeInfo.value = null
            state.stepDetail.value = null
            state.zoomLock.value = emptySet()
        }

        DetailPanelHandler(coroutineScope).onCancelPreDelete(state)
    }

    /**
     * Serves both single and bulk deletion. It clears the selection and focus and sets paused,
     * which resetDetailState later turns into a selectedIndex bump. routeList is not touched here.
     */
    private fun onDeleted(deletedDataPoints: List<StepDataRealmModel>) {
        state.paused.value = true
        state.filteredSteps.value = emptyList()
        state.nearbySteps.value = emptyList()
        state.zoomLock.value = emptySet()
        state.routeInfo.value = null
        state.stepDetail.value = null
        state.nextStep.value = null
        state.tickCount.value += 1
        state.visibleSteps.value += 1
        state.selectedIndex.value += 1
    }

    private fun setSelectionEnabled(value: Boolean) {
        state.hasTrack.value = value
        if(!value) { // 停用時一併清空選取集合與附近資料
            state.zoomLock.value = emptySet()
            state.nearbySteps.value = emptyList()
        }
    }

    /**
     * routeList is written before the handler runs. SCALE_MODE is used while playing and FREE_MODE
     * otherwise.
     */
    private fun onDayDataChanged(newList: List<StepDataRealmModel>, isPlaying: Boolean) {
        state.routeList.value = newList
        state.animationType.value = if (isPlaying) TrackUtils.DrawPointAnimationType.SCALE_MODE else TrackUtils.DrawPointAnimationType.FREE_MODE
        DetailPanelHandler(coroutineScope).onDayDataChanged(state, newList)
    }

    /**
     * A tap replaces any multi-selection in zoomLock with this one dataTime, but it leaves
     * nearbySteps as it is.
     */
    private fun onDataPointSelected(dataPoint: StepDataRealmModel) {
        state.routeInfo.value =
            TrackPoint.GeoPointFactory.fromLngLat(dataPoint.longitude, dataPoint.latitude)
        state.stepDetail.value = dataPoint
        state.nextStep.value = dataPoint
        val selectStep = dataPoint.dataTime
        val status = setOf(selectStep)
        state.zoomLock.value = status
    }

    /**
     * Points that share a dataTime collapse into one entry in zoomLock.
     */
    private fun onSelectedList(selectedDataList: List<StepDataRealmModel>) {
        state.nearbySteps.value = selectedDataList
        val status = selectedDataList.map { it.dataTime }.toSet()
        state.zoomLock.value = status
    }

    private fun onPreviewPoint(dataPoint: StepDataRealmModel) {
        state.keepScreenOn.value = true
        state.infoVisible.value = true
        state.focusStep.value = dataPoint
        state.routeInfo.value =
            TrackPoint.GeoPointFactory.fromLngLat(dataPoint.longitude, dataPoint.latitude)
        state.stepDetail.value = dataPoint
        state.nextStep.value = dataPoint
        state.previewStep.value = null
        state.shouldRetry.value = false
        state.pendingCount.value += 1
        state.locked.value = true
        state.clusterEnabled.value = false
    }
}
