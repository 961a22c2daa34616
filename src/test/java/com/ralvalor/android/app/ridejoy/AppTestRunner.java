/*
 * A Robolectric runner that has the test backend ready before any test and keeps its classes out
 * of the instrumented class loader. It calls AppDriver.settle after every test.
 */
package com.ralvalor.android.app.ridejoy;

import backend.TestBackend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/** Robolectric with the backend stand-in running and the app pointed at it. */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The URL is discarded; the call only makes TestBackend.SERVER ready before the tests run.
        TestBackend.SERVER.baseUrl();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .build();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // AppDriver is loaded through the test class's own loader, so settle sees the same
            // shadows and app statics the test used.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(AppDriver.class.getName()).getMethod("settle").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Robolectric's own cleanup still runs when settle fails.
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
