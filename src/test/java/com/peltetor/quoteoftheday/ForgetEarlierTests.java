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
    /** The static listener set of QuoteManager or AppData. */
    static Set<?> listeners(Class<?> owner) throws ReflectiveOperationException {
        Field listeners = owner.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return (Set<?>) listeners.get(null);
    }

    @Override
    public void onSetupApplicationState() {
        try {
            for (Class<?> owner : new Class<?>[] { QuoteManager.class, AppData.class }) {
                listeners(owner).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppData.cancelRequests();
    }
}
