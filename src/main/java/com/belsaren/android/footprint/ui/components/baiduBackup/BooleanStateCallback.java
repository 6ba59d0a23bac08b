/*
 * Wraps a caller's callback so that each Boolean it receives is first written into a Compose state
 * and then forwarded, which keeps the state and the callback in step.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BooleanStateCallback implements Function1 {
    public final MutableState<Boolean> state;
    public final Function1<? super Boolean, Unit> onValueChange;

    /**
     * BooleanStateCallback 创建一个布尔状态变化回调函数
     * @param onValueChange 用户自定义的值变化回调函数
     * @param state         Compose 的状态对象（用于更新 UI）
     */
    public BooleanStateCallback(Function1<? super Boolean, Unit> onValueChange, MutableState<Boolean> state) {
        this.onValueChange = onValueChange;
        this.state=state;
    }

    @Override
    public final Object invoke(Object arg) {
        // A null argument throws at booleanValue before anything is written, so neither the state
        // nor the callback sees it. Because the state is set first, onValueChange already finds
        // the new value in the state.
        Boolean value = (Boolean) arg;
        value.booleanValue();
        this.state.setValue(value);
        this.onValueChange.invoke(value);
        return Unit.INSTANCE;
    }
}
