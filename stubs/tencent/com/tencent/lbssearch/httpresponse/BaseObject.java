// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch, not served): the base of
// every search answer; status 0 means success.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;

    public boolean isStatusOk() {
        return status == 0;
    }
}
