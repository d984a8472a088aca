package com.nd.birthday.reminder.main;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
