/*
 * Stores the running Application in a static field and initialises Realm once at process start,
 * before any component uses it.
 */
package com.dorvanex.rapidsave.quick_app;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
