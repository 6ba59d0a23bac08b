package com.belsaren.android.footprint.crash;

import A2.y_2;

import O3.u;

import T2.i;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.location.LocationManager2;
import com.belsaren.android.footprint.ui.components.wheel.BottomSheetDateTimePickerKt;

import io.realm.kotlin.internal.InternalConfiguration;
import io.realm.kotlin.internal.LiveRealm;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SealedClassSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.EnumSerializer;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonNamingStrategy;
import kotlinx.serialization.json.internal.JsonNamesMapKt;

import app.browser.z4_2;

/**
 * The type of context and value depends on kind. Each cast below holds only when the constructor
 * matched that kind.
 */
public final class CrashActionRunner implements Function0 {
    public final int kind;
    public final Object context;
    public final Object value;

    public CrashActionRunner(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.context = obj;
        this.value = obj2;
    }

    /**
     * Note the swap: the serializer goes into context and the string into value.
     */
    public CrashActionRunner(String str, KSerializer kSerializer, int kind) {
        this.kind = kind;
        this.value = str;
        this.context = kSerializer;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                int marker = CrashActivity.initMarker;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", "FootPrint Crash Log:\n\n" + (String) this.value);
                intent.setType("text/plain");
                // The text is passed to startActivity through the chooser, not directly.
                Intent createChooser = Intent.createChooser(intent, "分享崩溃日志");
                ((Context) this.context).startActivity(createChooser);
                return Unit.INSTANCE;
            }
            case 1:
                ((MutableState) this.value).setValue(Boolean.FALSE);
                z4_2.a((Context) this.context, "https://beian.miit.gov.cn", null);
                return Unit.INSTANCE;
            case 2:
                // The two int states are passed as context first, then value. Swapping them
                // changes the day count.
                int daysInMonth = BottomSheetDateTimePickerKt.daysInMonth(((MutableIntState) this.context).getIntValue(), ((MutableIntState) this.value).getIntValue());
                return y_2.s0(new i(1, daysInMonth, 1));
            case 3:
                // Name comes from value. Mode 0 keeps the preferences private to the app, and the
                // application context is used, not the given one.
                SharedPreferences sharedPreferences = ((Context) ((u) this.context).f).getApplicationContext().getSharedPreferences((String) this.value, 0);
                return sharedPreferences;
            case 4:
                return LiveRealm.a((InternalConfiguration) this.context, (LiveRealm) this.value);
            case 5:
                ((MutableState) this.value).setValue(0);
                i1.a_2.O0.getSharedInstance().O(0);
                ((LocationManager2) this.context).startLocationUpdates();
                return Unit.INSTANCE;
            case 6:
                return SealedClassSerializer.c((String) this.value, (SealedClassSerializer) this.context);
            case 7:
                return EnumSerializer.a((EnumSerializer) this.context, (String) this.value);
            case 8:
                return ObjectSerializer.b((String) this.value, (ObjectSerializer) this.context);
            case 9:
                return JsonNamesMapKt.a((SerialDescriptor) this.context, (Json) this.value);
            // Kind 10 and any unknown kind land here.
            default:
                return JsonNamesMapKt.b((SerialDescriptor) this.context, (JsonNamingStrategy) this.value);
        }
    }
}
