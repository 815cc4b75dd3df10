package com.mm;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * For tests that go through Apache's DefaultHttpClient: android-all carries its own copies of
 * some org.apache.http classes, which clash with httpclient's (IncompatibleClassChangeError on
 * SSLSocketFactory). This runner leaves that package to the test class path, where httpclient
 * and httpcore come before android-all (pom order). Robolectric shares a sandbox between runners
 * whose configurations are equal, and its equality ignores the packages not acquired: the class
 * named as well keeps this configuration (and its sandbox) apart.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {
	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
