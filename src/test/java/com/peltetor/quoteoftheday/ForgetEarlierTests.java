package com.peltetor.quoteoftheday;

import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.peltetor.quoteoftheday.data.AppData;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * The JVM keeps the app's static state from test to test, unlike a device's new process: the
 * activities of earlier tests stay QuoteManager's listeners (on new quotes they ask AppData for the
 * deal) and an earlier AppData task may still answer. Robolectric calls this at the start of each
 * test's setup, before it runs what earlier tests' background tasks left on the main looper, so
 * both are dropped first.
 */
public class ForgetEarlierTests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            for (Class<?> owner : new Class<?>[] { QuoteManager.class, AppData.class }) {
                Field listeners = owner.getDeclaredField("listeners");
                listeners.setAccessible(true);
                ((Set<?>) listeners.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppData.cancelRequests();
    }
}
