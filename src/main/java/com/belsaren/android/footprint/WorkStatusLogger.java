/*
 * Logs the state of each WorkManager WorkInfo in a list, under a tag chosen by index. The Baidu
 * branch logs only the state and stays silent on a null or empty list. The WebDav branch also logs
 * each ID and tag set, and writes a single "None" line when the list is null or empty.
 */
package com.belsaren.android.footprint;

import android.util.Log;

import androidx.work.WorkInfo;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// 0: BaiduBackupActivity, any other index: WebDavBackupActivity.
public final class WorkStatusLogger implements Function1 {
    public final int index;

    public WorkStatusLogger(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object workInfo) {
        switch (index) {
            case 0:
                // The list cast is unchecked. Elements are cast to WorkInfo only inside the loop,
                // so a wrong element type fails there.
                return logBaiduWorkStatus((List<WorkInfo>) workInfo);
            default:
                return logWebDavWorkStatus((List<WorkInfo>) workInfo);
        }
    }

    private Unit logBaiduWorkStatus(List<WorkInfo> workInfos) {
        if (workInfos != null && !workInfos.isEmpty()) {
            for (WorkInfo workInfo : workInfos) {
                Log.d("baidu_auto_backup_worker", "Worker status: " + workInfo.getState());
            }
        }
        return Unit.INSTANCE;
    }

    private Unit logWebDavWorkStatus(List<WorkInfo> workInfos) {
        if (workInfos != null && !workInfos.isEmpty()) {
            for (WorkInfo workInfo : workInfos) {
                Log.d(
                        "WebDavAutoBackupWorker",
                        "Worker status: " + workInfo.getState() +
                                ", ID: " + workInfo.getId() +
                                ", Tags: " + workInfo.getTags()
                );
            }
        } else {
            Log.d("WebDavAutoBackupWorker", "Worker status: None (Not enqueued)");
        }
        return Unit.INSTANCE;
    }
}
