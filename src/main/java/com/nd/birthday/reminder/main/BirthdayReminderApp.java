/*
 * Application startup registers one numeric app identifier with both the data controller and the
 * crash-upload service, then starts the crash handler with the application context.
 */
package com.nd.birthday.reminder.main;

import android.app.Application;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.crashcollection.lib.CrashHandler;
import com.nd.crashcollection.lib.UploadCrashInfoService;

public class BirthdayReminderApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // The same value goes to both consumers, so changing it here keeps them in step.
        int appId = 6003;
        DataController.getInstance().setAppId(appId);
        UploadCrashInfoService.setAppCode(appId);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this.getApplicationContext());
    }
}
