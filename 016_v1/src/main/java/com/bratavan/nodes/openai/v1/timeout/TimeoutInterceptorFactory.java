/*
 * Supplies the OkHttp interceptor registered under the identifier "timeout". For each call it sets
 * the connect, read and write timeouts, in seconds, from a TimeoutData. Because it works on the
 * chain rather than the client, its values replace the client-wide defaults only for calls that
 * pass through it.
 */
package com.bratavan.nodes.openai.v1.timeout;

import com.bratavan.nodes.openai.v1.InterceptorFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.knime.core.node.NodeLogger;

public class TimeoutInterceptorFactory extends InterceptorFactory<TimeoutInterceptorFactory.TimeoutData> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TimeoutInterceptorFactory.class);

    public static final String IDENTIFIER = "timeout";

    /**
     * Plain fields with no accessors. Their names are the JSON keys written when the spec is saved
     * and read when it is loaded.
     */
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
            public Response intercept(final Interceptor.Chain chain) throws IOException {
                LOGGER.debugWithFormat("Timeout in seconds: connect=%s, read=%s, write=%s", data.connectTimeout,
                    data.readTimeout, data.writeTimeout);
                // The with*Timeout calls return a chain carrying the new limits, and proceed runs
                // the rest of the call under them. In OkHttp, a value of 0 means no timeout.
                return chain.withConnectTimeout(data.connectTimeout, TimeUnit.SECONDS) //
                        .withReadTimeout(data.readTimeout, TimeUnit.SECONDS) //
                        .withWriteTimeout(data.writeTimeout, TimeUnit.SECONDS) //
                        .proceed(chain.request());
            }
        };
    }

}
