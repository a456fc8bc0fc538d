/*
 * Builds OkHttp interceptors that override the connect, read and write timeouts of each request
 * passing through them, using second values held in a TimeoutData record. TimeoutNodeModel fills
 * TimeoutData from the node parameters and appends it to the configuration spec under the
 * "timeout" identifier. The factory turns that data into an interceptor, and into three labelled
 * description rows.
 */
package com.bratavan.nodes.brrr.timeout;

import com.bratavan.nodes.brrr.InterceptorFactory;
import com.bratavan.nodes.brrr.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.knime.core.node.NodeLogger;

/**
 * The type argument ties this factory to TimeoutData, which both createInterceptor and describe
 * receive.
 */
public class TimeoutInterceptorFactory extends InterceptorFactory<TimeoutInterceptorFactory.TimeoutData> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TimeoutInterceptorFactory.class);

    /**
     * The identifier for this interceptor factory.
     */
    public static final String IDENTIFIER = "timeout";

    /**
     * The timeout data class.
     */
    public static final class TimeoutData {

        /** Connect timeout in seconds. */
        int connectTimeout;

        /** Read timeout in seconds. */
        int readTimeout;

        /** Write timeout in seconds. */
        int writeTimeout;
    }

    /**
     * Creates a new {@link TimeoutInterceptorFactory} with the associated
     * identifier.
     */
    public TimeoutInterceptorFactory() {
        // Passes the identifier that TimeoutNodeModel also uses when it appends its entry,
        // together with the data class.
        super(IDENTIFIER, TimeoutData.class);
    }

    @Override
    protected Interceptor createInterceptor(final TimeoutData data) {
        return new Interceptor() {
            @Override
            public Response intercept(final Interceptor.Chain chain) throws IOException {
                // Runs on every request passing through the interceptor, not once per interceptor,
                // so each call logs the three values.
                LOGGER.debugWithFormat("Timeout in seconds: connect=%s, read=%s, write=%s", data.connectTimeout,
                    data.readTimeout, data.writeTimeout);
                // Each with* call returns a derived chain, so the overrides are chained and
                // proceed is called on the last one; for example, readTimeout 30 gives this
                // request a 30 s read timeout. In OkHttp, zero disables a timeout.
                return chain.withConnectTimeout(data.connectTimeout, TimeUnit.SECONDS)
                    .withReadTimeout(data.readTimeout, TimeUnit.SECONDS)
                    .withWriteTimeout(data.writeTimeout, TimeUnit.SECONDS)
                    .proceed(chain.request());
            }
        };
    }

    @Override
    protected List<ConfigPortObjectSpec.Description> describe(final TimeoutData data) {
        // Values are shown as whole seconds, so a connect timeout of 0 appears as "0 s" rather
        // than as a no-timeout label.
        return List.of( //
            new ConfigPortObjectSpec.Description("Connect Timeout", String.format("%d s", data.connectTimeout)), //
            new ConfigPortObjectSpec.Description("Read Timeout", String.format("%d s", data.readTimeout)), //
            new ConfigPortObjectSpec.Description("Write Timeout", String.format("%d s", data.writeTimeout)) //
        );
    }

}
