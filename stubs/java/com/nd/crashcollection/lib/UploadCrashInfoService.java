// Stand-in for the vendor's crash collection library: holds the app code written into crash records.
package com.nd.crashcollection.lib;

public class UploadCrashInfoService {
    private static volatile int sAppCode;

    public static void setAppCode(int appCode) {
        sAppCode = appCode;
    }

    public static int getAppCode() {
        return sAppCode;
    }
}
