/*
 * Gathers static helpers used around a location-tracking service: fixed durations, instant
 * arithmetic, notification channel builders, foreground service starts and a file copy. The
 * channel builders return new channels with fixed names and importance levels. The matching
 * description setters B, x and m are separate calls that the caller makes on the returned channel.
 * Most helpers are single library calls, and l does nothing.
 */
package androidx.xr.scenecore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belsaren.android.footprint.BaseMapActivity;
import com.belsaren.android.footprint.service.LocationService;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;

public abstract class f {

    /**
     * Returns 500 milliseconds; A returns twice that, one second.
     */
    public static Duration w() {
        return Duration.ofMillis(500);
    }

    public static Duration A() {
        return Duration.ofSeconds(1);
    }

    /**
     * Takes the duration first and adds it to the instant; for example, an instant at second 10
     * plus w() gives second 10.5, and a result beyond the Instant range throws.
     */
    public static Instant k(Duration duration, Instant instant) {
        return instant.plus(duration);
    }

    public static void l() {
    }

    /**
     * The id comes from the caller, while the name and low importance are fixed; low importance
     * means its notifications make no sound.
     */
    public static NotificationChannel v(String id) {
        NotificationChannel channel = new NotificationChannel(
                id,
                "后台定位服务-去掉可能导致无法记录",
                NotificationManager.IMPORTANCE_LOW
        );
        return channel;
    }

    public static void B(NotificationChannel channel) {
        channel.setDescription("该通知用于后台持续记录位置信息-请勿去掉");
    }

    /**
     * From API 26, a service started this way must call startForeground within a short window, or
     * the system stops it.
     */
    public static void r(LocationService locationService, Intent serviceIntent) {
        locationService.startForegroundService(serviceIntent);
    }

    /**
     * Uses a fixed id and high importance, so its notifications can make sound and appear on
     * screen.
     */
    public static NotificationChannel z() {
        NotificationChannel channel = new NotificationChannel(
                "survival_reminder_channel",
                "存活提醒",
                NotificationManager.IMPORTANCE_HIGH
        );
        return channel;
    }

    public static void x(NotificationChannel channel) {
        channel.setDescription("显示后台服务存活状态");
    }

    public static NotificationChannel u() {
        NotificationChannel channel = new NotificationChannel(
                "ble_track_channel",
                "蓝牙数据同步",
                NotificationManager.IMPORTANCE_LOW
        );
        return channel;
    }

    /**
     * Looks up an existing channel by a fixed id; the result is null if no channel with that id
     * has been created.
     */
    public static NotificationChannel d(NotificationManager service) {
        NotificationChannel channel = service.getNotificationChannel(
      "com.google.android.gms.availability"
    );
        return channel;
    }

    /**
     * Creates a channel under the same id that d looks up, named by the caller, so a null result
     * from d can be followed by a call to e.
     */
    public static NotificationChannel e(String applicationName) {
        NotificationChannel channel = new NotificationChannel(
      "com.google.android.gms.availability",
      applicationName,
      NotificationManager.IMPORTANCE_HIGH
    );
        return channel;
    }

    public static NotificationChannel D() {
        NotificationChannel channel = new NotificationChannel(
                "floating_monitor_channel",
                "Floating Monitor Service",
                NotificationManager.IMPORTANCE_LOW
        );
        return channel;
    }

    public static NotificationChannel c() {
        NotificationChannel channel = new NotificationChannel(
                "daily_summary_channel",
                "每日轨迹总结",
                NotificationManager.IMPORTANCE_HIGH
        );
        return channel;
    }

    public static void m(NotificationChannel channel) {
        channel.setDescription("显示每日轨迹总结");
    }

    /**
     * q and o make the same call; q accepts only a BaseMapActivity, while o accepts any Context.
     */
    public static void q(BaseMapActivity context, Intent serviceIntent) {
        context.startForegroundService(serviceIntent);
    }

    public static void o(Context context, Intent serviceIntent) {
        context.startForegroundService(serviceIntent);
    }

    /**
     * Copies using the given options; without REPLACE_EXISTING, an existing dest throws
     * FileAlreadyExistsException.
     */
    public static void s(Path source, Path dest, CopyOption[] value) throws IOException {
        Files.copy(source, dest, value);
    }
}
