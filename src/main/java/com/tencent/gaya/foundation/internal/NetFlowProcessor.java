/*
 * Measures one HTTP exchange and reports it; onRequest must run before onResponse on the same
 * instance. onRequest records the URL, upload size in KB, start time, method and a business type
 * found by matching host plus path against the flow's rule map. onResponse records download size,
 * codes and end time, then calls report, which sends two events through the context's SDKReport
 * component. For debuggable requests both hooks also log a line and add byte counts to the static
 * TrafficStats shared by every processor, which can print a cumulative per-URL summary.
 */
package com.tencent.gaya.foundation.internal;

import android.net.Uri;
import android.util.Log;

import com.tencent.gaya.foundation.api.comps.monitor.NaiveEventData;
import com.tencent.gaya.foundation.api.comps.monitor.ReportData;
import com.tencent.gaya.foundation.api.comps.monitor.SDKReport;
import com.tencent.gaya.foundation.api.comps.service.net.NetFlow;
import com.tencent.gaya.foundation.api.comps.service.net.NetRequest;
import com.tencent.gaya.foundation.api.comps.service.net.NetResponse;
import com.tencent.gaya.foundation.api.comps.service.net.processor.RequestProcessor;
import com.tencent.gaya.foundation.api.comps.service.net.processor.ResponseProcessor;
import com.tencent.gaya.foundation.api.comps.tools.SDKLog;
import com.tencent.gaya.foundation.api.comps.tools.logger.CommonLogTags;
import com.tencent.gaya.foundation.api.comps.tools.logger.Logger;
import com.tencent.gaya.framework.SDKContext;
import com.tencent.gaya.framework.tools.KVMap;
import com.tencent.gaya.framework.tools.MD5Tool;
import com.tencent.gaya.framework.tools.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class NetFlowProcessor implements RequestProcessor, ResponseProcessor {

    public final static String TAG = "NetFlowProcessor";

    public static final TrafficStats stats = new TrafficStats();

    /**
     * Set by matchRule on a hit and returned by it when no rule matches.
     */
    public boolean matched = false;
    public final Map<String, String> ruleMap;
    public String bizType;
    public String url;
    public long startTime, endTime;
    public double upSize, downSize;
    /**
     * -100 marks that no code was recorded; onResponse overwrites both only when data arrived or
     * the error code is 0.
     */
    public int statusCode, errorCode;
    /**
     * Only the two-argument constructor reads this from the flow; when true, each debuggable
     * response prints the TrafficStats dump.
     */
    public boolean logEnabled = false;
    public SDKContext context;
    public final String eventCode = "cm_nf";
    public String method;

    public NetFlowProcessor(NetFlow flow, SDKContext context) {
        this.statusCode = -100;
        this.errorCode = -100;
        this.method = "";
        ruleMap = flow.getNetFlowRuleMap();
        this.logEnabled = flow.isEnableLogPrint();
        this.context = context;
    }

    /**
     * Leaves context null, so report sends nothing and debug lines go to android.util.Log instead
     * of SDKLog.
     */
    public NetFlowProcessor(NetFlow flow) {
        this.statusCode = -100;
        this.errorCode = -100;
        this.method = "";
        ruleMap = flow.getNetFlowRuleMap();
    }

    public static NetFlowProcessor create(NetFlow flow) {
        return new NetFlowProcessor(flow);
    }

    public static NetFlowProcessor create(NetFlow flow, SDKContext context) {
        return new NetFlowProcessor(flow, context);
    }

    @Override
    public void onRequest(NetRequest request) {
        this.url = request.getUrl();
        // Upload size approximates what is sent as URL bytes plus body bytes plus the bytes of
        // each header key and value.
        upSize = request.getUrl().getBytes().length;
        if (request.getPostData() != null) {
            upSize += request.getPostData().length;
        }

        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            upSize += entry.getKey().getBytes().length + entry.getValue().getBytes().length;
        }

        // Converts to KB rounded to three decimals: 1234 bytes becomes 1.234, and round(1234)/1000
        // keeps 1.234. The logging below multiplies by 1000 to give humanSize bytes again.
        upSize = upSize / 1000f;
        upSize = Math.round(upSize * 1000);
        upSize = upSize / 1000f;

        this.startTime = System.currentTimeMillis();

        // Logging and TrafficStats updates happen only for debuggable requests; report runs
        // regardless.
        if (request.isDebuggable()) {
            String originUrl = describeRequest(request);

            if (context != null) {
                context.getComponent(SDKLog.class).d(CommonLogTags.NET, new StringBuilder("[up] url = ").append(originUrl).append(" size = ").append(TextUtils.humanSize(upSize * 1000)).toString(), CommonLogTags.NET_FLOW);
            } else {
                Log.i(CommonLogTags.NET.name(), new StringBuilder("[up] url = ").append(originUrl).append(" size = ").append(TextUtils.humanSize(upSize * 1000)).toString());
            }

            stats.recordUp(originUrl, upSize * 1000);
        }

        // On a miss bizType becomes "", so the report carries an empty business type rather than a
        // stale or null one.
        if (!matchRule(request.getUrl())) {
            this.bizType = "";
        }

        // Any other method leaves method as the "" set by the constructor.
        if (request.getMethod() == NetRequest.NetMethod.POST) {
            this.method = "POST";
        } else if (request.getMethod() == NetRequest.NetMethod.GET) {
            this.method = "GET";
        } else if (request.getMethod() == NetRequest.NetMethod.PUT) {
            this.method = "PUT";
        }
    }

    @Override
    public void onResponse(NetResponse response) {
        // sizes and codes are only taken when data came back or no error code is set
        if (response.available() || response.getErrorCode() == 0) {
            // A response with data uses the body length, otherwise the error body length; -1 marks
            // no bytes and the rounding turns it into -0.001 (-1/1000, round to -1, /1000).
            if (response.available()) {
                if (response.getDataBody().length() > 0) {
                    downSize = response.getDataBody().length();
                } else {
                    downSize = -1;
                }
            } else {
                if (response.getDataBody().errorData() != null) {
                    downSize = response.getDataBody().errorData().length;
                } else {
                    downSize = -1;
                }
            }

            this.statusCode = response.getStatusCode();
            this.errorCode = response.getErrorCode();

            downSize = downSize / 1000f;
            downSize = Math.round(downSize * 1000);
            downSize = downSize / 1000f;
        }

        // endTime is taken whether or not sizes were recorded, so rt in the report is the elapsed
        // milliseconds since onRequest.
        this.endTime = System.currentTimeMillis();
        if (response.getRequest().isDebuggable()) {
            String originUrl = describeRequest(response.getRequest());

            if (context != null) {
                context.getComponent(SDKLog.class).d(CommonLogTags.NET, new StringBuilder("[dw] url = ").append(originUrl).append(" code = ").append(statusCode).append(" size = ").append(TextUtils.humanSize(downSize * 1000)).toString(), CommonLogTags.NET_FLOW);
            } else {
                Log.i(CommonLogTags.NET.name(), new StringBuilder("[dw] url = ").append(originUrl).append(" code = ").append(statusCode).append(" size = ").append(TextUtils.humanSize(downSize * 1000)).toString());
            }

            // Uses the same key as recordUp in onRequest so upload and download figures pair under
            // one entry.
            stats.recordDown(originUrl, downSize * 1000);

            if (logEnabled) {
                stats.dump(context);
            }
        }

        // Runs for every response, debuggable or not.
        report();
    }

    /**
     * Builds the TrafficStats key "[METHOD]url", with "#" and the MD5 of the body added for POST,
     * so POSTs to one URL with different bodies are counted separately.
     */
    public final String describeRequest(NetRequest request) {
        String originUrl;

        String postDataMD5 = "";
        if (request.getMethod() == NetRequest.NetMethod.POST) {
            postDataMD5 = new StringBuilder("#").append(MD5Tool.md5(request.getPostData())).toString();
        }

        originUrl = new StringBuilder("[").append(request.getMethod()).append("]").append(request.getUrl()).append(postDataMD5).toString();
        return originUrl;
    }

    /**
     * Sends nothing without a context or an SDKReport component. The first event also carries
     * raw_url, the URL without its query, and puts errorCode under "err" and statusCode under
     * "http"; the second, coded "cm_nf", puts statusCode under "err" and errorCode under
     * "biz_err".
     */
    public final void report() {
        if (context != null) {
            SDKReport report = context.getComponent(SDKReport.class);
            if (report != null) {
                report.report(NaiveEventData.perfEventBuilder("network", "com")
                        .withData("up", Double.toString(upSize))
                        .withData("dw", Double.toString(downSize))
                        .withData("rt", Long.toString(endTime - startTime))
                        .withData("up_time", Long.toString(startTime))
                        .withData("dw_time", Long.toString(endTime))
                        .withData("biz_type", bizType)
                        .withData("url", url)
                        .withData("raw_url", stripQuery(url))
                        .withData("err", "" + errorCode)
                        .withData("http", "" + statusCode)
                        .withData("method", method)
                        .build());

                report.report(ReportData.Companion.newBuilder()
                        .type(ReportData.Type.Event)
                        .code(eventCode)
                        .params("up", Double.toString(upSize))
                        .params("dw", Double.toString(downSize))
                        .params("rt", Long.toString(endTime - startTime))
                        .params("up_time", Long.toString(startTime))
                        .params("dw_time", Long.toString(endTime))
                        .params("biz_type", bizType)
                        .params("url", url)
                        .params("err", "" + statusCode)
                        .params("biz_err", "" + errorCode)
                        .build());
            }
        }
    }

    /**
     * Only schemes starting with "http" are considered. An exact host-plus-path key wins;
     * otherwise each key is tried as a regular expression that must match the whole host plus
     * path, in the map's iteration order, so a key "host/v1/.*" matches a request to host/v1/list.
     */
    public final boolean matchRule(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        if (uri == null) return false;
        String protocol = uri.getScheme();
        if (protocol == null || !protocol.startsWith("http")) {
            return false;
        }
        String domainWithPath = uri.getHost() + uri.getPath();
        if (ruleMap.containsKey(domainWithPath)) {
            bizType = ruleMap.get(domainWithPath);
            matched = true;
            return true;
        }
        for (String key : ruleMap.keySet()) {
            if (Pattern.matches(key, domainWithPath)) {
                this.bizType = ruleMap.get(key);
                matched = true;
                return true;
            }
        }
        return matched;
    }

    /**
     * Per-key byte totals kept for the life of the process, since current is never cleared;
     * recording and dumping are synchronized on the one shared instance.
     */
    public static class TrafficStats {

        public Map<String, UrlStat> current = new HashMap<>();

        /**
         * Host-plus-path aggregates from the last dump, used to print how much each grew since
         * then.
         */
        public Map<String, UrlStat> previous = new HashMap<>();

        public static class UrlStat {

            /**
             * Time the entry was created; dump orders its output by it.
             */
            public final long createTime;

            public UrlStat(long time) {
                createTime = time;
            }

            public UrlStat() {
                createTime = System.currentTimeMillis();
            }

            public int upCount;
            public int downCount;
            public double upSize;
            public double downSize;
        }

        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        public double lastTotalUp;
        public double lastTotalDown;

        public TrafficStats() {
            lastTotalDown = 0.0;
            lastTotalUp = 0.0;
        }

        public synchronized void recordUp(String url, double up) {
            UrlStat stat = current.get(url);
            if (stat == null) {
                stat = new UrlStat();
                current.put(url, stat);
            }

            stat.upSize += up;
            stat.upCount += 1;
        }

        public synchronized void recordDown(String url, double down) {
            UrlStat stat = current.get(url);
            if (stat == null) {
                stat = new UrlStat();
                current.put(url, stat);
            }

            stat.downSize += down;
            stat.downCount += 1;
        }

        public static int compareByTime(Map.Entry e1, Map.Entry e2) {
            UrlStat stat1 = (UrlStat) e1.getValue();
            UrlStat stat2 = (UrlStat) e2.getValue();
            // Subtracting creation times orders the entries oldest first.
            return (int) (stat1.createTime - stat2.createTime);
        }

        public synchronized void dump(SDKContext context) {
            Logger logger = null;
            if (context != null) {
                logger = context.getComponent(SDKLog.class);
            }
            StringBuilder builder = new StringBuilder();
            builder.append("\n");
            int index = 0;
            double totalUp = 0;
            double totalDown = 0;

            Map<String, UrlStat> tmpMap = new HashMap<>();
            Map<String, KVMap.KeyValues> request201Map = new HashMap<>();
            for (Map.Entry<String, UrlStat> entry : current.entrySet()) {
                String key = entry.getKey();
                UrlStat stat = entry.getValue();
                Uri uri = Uri.parse(key);
                String raw = uri.getAuthority() + uri.getEncodedPath();
                UrlStat raw_stat = tmpMap.get(raw);
                if (raw_stat == null) {
                    raw_stat = new UrlStat(stat.createTime);
                    tmpMap.put(raw, raw_stat);
                }
                raw_stat.upSize += stat.upSize;
                raw_stat.downSize += stat.downSize;
                // Keys seen more than once are also listed with their counts, printed like
                // "(0)repeat[3->2] url:[GET]...".
                if (stat.upCount > 1 || stat.downCount > 1) {
                    KVMap.KeyValues kvs = request201Map.get(key);
                    if (kvs == null) {
                        kvs = new KVMap.KeyValues();
                        request201Map.put(key, kvs);
                    }
                    kvs.addValue("upTimes", int.class, stat.upCount);
                    kvs.addValue("dwTimes", int.class, stat.downCount);
                }
            }

            ArrayList<Map.Entry<String, UrlStat>> sortedList = new ArrayList<>(tmpMap.entrySet());
            Collections.sort(sortedList, TrafficStats::compareByTime);

            for (Map.Entry<String, UrlStat> entry : sortedList) {
                builder.append("(");
                builder.append(index);
                builder.append("->");
                builder.append(dateFormat.format(new Date(entry.getValue().createTime)));
                builder.append(")");
                builder.append(" uri:").append(entry.getKey())
                        .append(" up:").append(TextUtils.humanSize(entry.getValue().upSize));

                double diff_up = 0.0;
                double diff_down = 0.0;
                // Removing here and putting the new aggregate below replaces the stored entry;
                // deltas print as raw byte numbers, not humanSize, and print nothing when
                // unchanged.
                UrlStat last = previous.remove(entry.getKey());
                if (last != null) {
                    diff_up = entry.getValue().upSize - last.upSize;
                    diff_down = entry.getValue().downSize - last.downSize;
                }

                if (diff_up > 0) {
                    builder.append("+").append(diff_up);
                } else if (diff_up < 0) {
                    builder.append(diff_up);
                }

                builder.append(" dw:").append(TextUtils.humanSize(entry.getValue().downSize));
                if (diff_down > 0) {
                    builder.append("+").append(diff_down);
                } else if (diff_down < 0) {
                    builder.append(diff_down);
                }
                builder.append("\n");

                totalUp += entry.getValue().upSize;
                totalDown += entry.getValue().downSize;

                previous.put(entry.getKey(), entry.getValue());

                index++;
            }

            int index2 = 0;
            for (Map.Entry<String, KVMap.KeyValues> e : request201Map.entrySet()) {
                String url = e.getKey();
                KVMap.KeyValues kvs = e.getValue();
                int upTimes = kvs.getValue("upTimes", int.class);
                int dwTimes = e.getValue().getValue("dwTimes", int.class);
                builder.append("(");
                builder.append(index2);
                builder.append(")");
                builder.append("repeat[");
                builder.append(upTimes);
                builder.append("->");
                builder.append(dwTimes);
                builder.append("]");
                builder.append(" url:");
                builder.append(url);
                builder.append("\n");

                index2++;
            }

            String total_up = "" + totalUp;
            String total_down = "" + totalDown;
            // A zero previous total means there was no earlier dump or no traffic, so no delta is
            // added; otherwise the sign and absolute difference follow, so 5000.0 after 3000.0
            // prints "5000.0+2000.0".
            if (lastTotalUp != 0) {
                if (totalUp > lastTotalUp) {
                    total_up = total_up + "+" + (totalUp - lastTotalUp);
                } else if (totalUp < lastTotalUp) {
                    total_up = total_up + "-" + (lastTotalUp - totalUp);
                }
            }

            if (lastTotalDown != 0) {
                if (totalDown > lastTotalDown) {
                    total_down = total_down + "+" + (totalDown - lastTotalDown);
                } else if (totalDown < lastTotalDown) {
                    total_down = total_down + "-" + (lastTotalDown - totalDown);
                }
            }

            if (logger != null) {
                logger.i(CommonLogTags.NET, "[dump]: 总量 " + total_up + "/" + total_down + builder, CommonLogTags.NET_FLOW);
            } else {
                Log.i(CommonLogTags.NET.name(), "[dump]: 总量 " + total_up + "/" + total_down + builder);
            }

            // Remembered for the next dump's delta; both totals are cumulative because current
            // keeps growing.
            lastTotalUp = totalUp;
            lastTotalDown = totalDown;
        }
    }

    /**
     * Drops only the query, keeping scheme, host, path and fragment; if parsing throws, the input
     * comes back unchanged.
     */
    public static String stripQuery(String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            uriBuilder.clearQuery();
            Uri newUri = uriBuilder.build();
            url = newUri.toString();
        } catch (Exception e) {
        }
        return url;
    }
}
