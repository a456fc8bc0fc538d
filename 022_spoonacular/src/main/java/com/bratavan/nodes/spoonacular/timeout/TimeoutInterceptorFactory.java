/*
 * Provides the "timeout" interceptor factory. Its TimeoutData holds connect, read and write
 * timeouts in seconds, and the interceptor applies them to each call it handles. TimeoutNodeModel
 * fills the data, and ConfigPortObjectSpec stores it and asks this factory for the interceptor.
 */
package com.bratavan.nodes.spoonacular.timeout;

import com.bratavan.nodes.spoonacular.InterceptorFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.knime.core.node.NodeLogger;

public class TimeoutInterceptorFactory extends InterceptorFactory<TimeoutInterceptorFactory.TimeoutData> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TimeoutInterceptorFactory.class);
    /**
     * Must match the name given to super below, because specs store this string and use it to find
     * the factory again.
     */
    public static final String IDENTIFIER = "timeout";

    /**
     * Gson serializes these package-private fields by name when the spec is saved, so renaming
     * them changes the stored JSON.
     */
    public static final class TimeoutData {
        int connectTimeout;
        int readTimeout;
        int writeTimeout;
    }

    public TimeoutInterceptorFactory() {
        super("timeout", TimeoutData.class);
    }

    @Override
    protected Interceptor createInterceptor(final TimeoutData data) {
        // Logs the values on every intercepted call. In OkHttp a timeout of 0 means no timeout,
        // and the dialog permits 0.
        return new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                LOGGER.debugWithFormat(
                        "Timeout in seconds: connect=%s, read=%s, write=%s",
                        data.connectTimeout, data.readTimeout, data.writeTimeout);
                // The with-timeout calls return a chain whose limits apply to the rest of this
                // call. They override the client defaults set in addInterceptors.
                return chain
                        .withConnectTimeout(data.connectTimeout, TimeUnit.SECONDS)
                        .withReadTimeout(data.readTimeout, TimeUnit.SECONDS)
                        .withWriteTimeout(data.writeTimeout, TimeUnit.SECONDS)
                        .proceed(chain.request());
            }
        };
    }
}
