/*
 * Produces an OkHttp interceptor that overrides the connect, read and write timeouts for each
 * request passing through it. It uses the seconds stored in a TimeoutData object, which
 * TimeoutNodeModel fills from the node's settings.
 */
package com.bratavan.nodes.stirlingpdf.v1.timeout;

import com.bratavan.nodes.stirlingpdf.v1.InterceptorFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.knime.core.node.NodeLogger;

public class TimeoutInterceptorFactory extends InterceptorFactory<TimeoutInterceptorFactory.TimeoutData> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TimeoutInterceptorFactory.class);

    /**
     * This is the same key that TimeoutNodeModel stores in its InterceptorConfig alongside the
     * TimeoutData.
     */
    public static final String IDENTIFIER = "timeout";

    public static final class TimeoutData {
        int connectTimeout;
        int readTimeout;
        int writeTimeout;

    }
    public TimeoutInterceptorFactory() {
        super(IDENTIFIER, TimeoutData.class);
    }

    @Override
    protected Interceptor createInterceptor(final TimeoutData data) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                LOGGER.debugWithFormat("Timeout in seconds: connect=%s, read=%s, write=%s", data.connectTimeout, data.readTimeout, data.writeTimeout);
                // Each with-timeout call returns a chain carrying the new limit for this call
                // only. Proceeding on that returned chain, not the original, is what makes the
                // limits apply.
                return chain
                        .withConnectTimeout(data.connectTimeout, TimeUnit.SECONDS)
                        .withReadTimeout(data.readTimeout, TimeUnit.SECONDS)
                        .withWriteTimeout(data.writeTimeout, TimeUnit.SECONDS)
                        .proceed(chain.request());
            }
        };
    }

}
