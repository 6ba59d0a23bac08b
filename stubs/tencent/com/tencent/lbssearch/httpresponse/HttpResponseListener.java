// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch, not served): receives a
// search's answer on the main thread.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T> {
    void onSuccess(int statusCode, T object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
