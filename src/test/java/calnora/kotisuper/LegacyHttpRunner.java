/*
 * Robolectric runner that changes only the class loading: org.apache.http classes and this runner
 * are left out of the sandbox, so tests load them from the class path as plain classes.
 */
package calnora.kotisuper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the whole of org.apache.http from httpclient 4.5 on the class path, as a device with
 * org.apache.http.legacy has it: android-all keeps an older org.apache.http.conn.ssl.SSLSocketFactory of its own, which
 * DefaultHttpClient can't use for https (the pom puts android-all after httpclient on the class path).
 */
public class LegacyHttpRunner extends RobolectricTestRunner {

	public LegacyHttpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the class named too, as a sandbox is shared by configurations that differ only in packages
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquireClass(LegacyHttpRunner.class.getName()).build();
	}
}
