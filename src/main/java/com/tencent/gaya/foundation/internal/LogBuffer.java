/*
 * Keeps a bounded, in-memory tail of timestamped log lines and exports it as bytes. postLog
 * formats a line on the caller's thread and sends it as a what-0 Message to the shared handler,
 * whose LogHandler appends it through addLine on the handler's thread. addLine trims the oldest
 * lines under lock, and exportBytes copies them under the same lock before encoding.
 */
package com.tencent.gaya.foundation.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

public class LogBuffer {

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.CHINA);
    /**
     * Upper bound enforced by addLine; lowering it with setMaxLines takes effect only on the next
     * append.
     */
    public int maxLines = 3000;

    public final Object lock = new Object();

    public final LinkedList<String> lines = new LinkedList<>();

    public void setMaxLines(int count) {
        this.maxLines = count;
    }

    public LogBuffer() {
        // handler is static, so only the first constructor call in the process creates it, either
        // on a new "open_c_log" thread or on the given looper; later instances reuse that handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("open_c_log");
            thread.start();
            handler = new LogHandler(thread.getLooper());
        }
    }

    public LogBuffer(Looper looper) {
        if (handler == null) {
            handler = new LogHandler(looper);
        }
    }

    @WorkerThread
    public final void addLine(String lineData) {
        synchronized (lock) {
            lines.offerLast(lineData);
            // A loop rather than one removal, so after maxLines drops from 3000 to 100 the next
            // append trims 3001 lines down to 100.
            while (lines.size() > maxLines) {
                lines.removeFirst();
            }
        }
    }

    /**
     * 只存放最新M条日志
     *
     * @param tag 接通日志的TAG
     * @param log 原始日志字符串
     */
    public void postLog(String tag, String log) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(timeFormat.format(new Date()));
        builder.append("]");

        builder.append("[");
        builder.append(tag);
        builder.append("]");

        builder.append(log);

        // what 0 is the only code LogHandler acts on; the line reads "[MM-dd
        // HH:mm:ss:SSS][tag]log".
        Message.obtain(handler, 0, builder.toString()).sendToTarget();
    }

    public static Handler handler;

    public class LogHandler extends Handler {

        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                addLine((String) msg.obj);
            }
        }
    }

    // 导出
    public byte[] exportBytes() {
        ArrayList<String> lines = new ArrayList<>();
        synchronized (lock) {
            // Walking from the tail puts the newest line first, and the copy lets encoding run
            // outside the lock.
            ListIterator<String> iterator = this.lines.listIterator(this.lines.size());
            while (iterator.hasPrevious()) {
                lines.add(iterator.previous());
            }
        }
        return LogEncoder.encode(lines);
    }

}
