/*
 * Cancels every request still in the queue when a test ends; the other two lifecycle hooks do
 * nothing.
 */
package com.example.diyiproject;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app under test (robolectric.properties): BaseApplication, which cancels the requests a test leaves
 * in flight when it ends, so that no late reply reaches the next test's start.
 */
public class TestApplication extends BaseApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The predicate accepts every request, so all of them are cancelled whatever their tag.
        getRequestQueue().cancelAll(request -> true);
    }
}
