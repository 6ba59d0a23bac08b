package com.belsaren.android.footprint.ui.components.baiduBackup;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BooleanStateCallback implements Function1 {
    public final MutableState<Boolean> $state$delegate;
    public final Function1<? super Boolean, Unit> $onValueChange;

    /**
     * BooleanStateCallback 创建一个布尔状态变化回调函数
     * @param function1     用户自定义的值变化回调函数
     * @param mutableState  Compose 的状态对象（用于更新 UI）
     */
    public BooleanStateCallback(Function1<? super Boolean, Unit> function1, MutableState<Boolean> mutableState) {
        this.$onValueChange = function1;
        this.$state$delegate=mutableState;
    }

    @Override
    public final Object invoke(Object p1) {
        // booleanValue() throws NullPointerException on null, so a null never reaches the state or
        // the callback.
        Boolean value = (Boolean) p1;
        value.booleanValue();
        // The state is written before onValueChange runs, so the callback already sees the new
        // value.
        this.$state$delegate.setValue(value);
        this.$onValueChange.invoke(value);
        return Unit.INSTANCE;
    }
}
