/*
 * Captures a coroutine scope, a result callback, two Boolean Compose states and a snackbar host so
 * that a later no-argument call can start the backup work. Each invoke builds a new
 * BaiduBackupScreenKt$BaiduBackupScreen$1$1$3$1$1 from the captured values and a trailing null. It
 * hands that object to C_2.z together with the scope, a null second argument and 3, then returns
 * Unit.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.MutableState;

import i4.A_2;
import i4.C_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// 创建一个 Compose 可用的 lambda，调用时在协程作用域中启动挂起的 lambda
public final class BaiduBackupLaunchAction implements Function0 {
    public BaiduBackupLaunchAction(A_2 $scope, Function1<? super Boolean, Unit> $onResult, MutableState<Boolean> $inProgress, MutableState<Boolean> $showDialog, SnackbarHostState $snackbarHostState) {
        this.scope=$scope;
        this.onResult=$onResult;
        this.inProgress=$inProgress;
        this.showDialog=$showDialog;
        this.snackbarHostState=$snackbarHostState;
    }

    public final A_2 scope;
    public final Function1<? super Boolean, Unit> onResult;
    public final MutableState<Boolean> inProgress;
    public final MutableState<Boolean> showDialog;
    public final SnackbarHostState snackbarHostState;

    @Override
    public final Object invoke() {
        // The local names are swapped relative to the fields: $showDialog holds inProgress and
        // $snackbarHostState$delegate holds showDialog. The lambda therefore receives onResult,
        // inProgress, scope, showDialog, snackbarHostState in that order.
        MutableState $showDialog = this.inProgress;
        MutableState $snackbarHostState$delegate = this.showDialog;
        SnackbarHostState $snackbarHostState = this.snackbarHostState;
        Function1 $onResult=this.onResult;
        A_2 $scope=this.scope;
        C_2.z($scope, null, new BaiduBackupScreenKt$BaiduBackupScreen$1$1$3$1$1($onResult, $showDialog, $scope, $snackbarHostState$delegate, $snackbarHostState, null), 3);
        return Unit.INSTANCE;
    }
}
