/*
 * Turns the three timeout values from the Timeouts node into an OkHttp interceptor and a readable
 * description. Both are registered under the identifier "timeout", with TimeoutData as the data
 * type. The interceptor replaces the connect, read and write timeouts, in seconds, on each request
 * chain it handles before passing the request on.
 */
package com.bratavan.nodes.deepl.v2.timeout;

import com.bratavan.nodes.deepl.v2.InterceptorFactory;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.knime.core.node.NodeLogger;

public class TimeoutInterceptorFactory extends InterceptorFactory<TimeoutInterceptorFactory.TimeoutData> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TimeoutInterceptorFactory.class);

    public static final String IDENTIFIER = "timeout";

    /**
     * A plain holder that TimeoutNodeModel fills field by field. Unset fields stay 0, which OkHttp
     * treats as no timeout.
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
        // Reads the captured data object on every request instead of copying its values. Any
        // change to that object therefore shows up on the next call.
        return new Interceptor() {

            @Override
            public Response intercept(final Chain chain) throws IOException {
                LOGGER.debugWithFormat("Timeout in seconds: connect=%s, read=%s, write=%s", data.connectTimeout, data.readTimeout, data.writeTimeout);

                return chain //
                        .withConnectTimeout(data.connectTimeout, TimeUnit.SECONDS) //
                        .withReadTimeout(data.readTimeout, TimeUnit.SECONDS) //
                        .withWriteTimeout(data.writeTimeout, TimeUnit.SECONDS) //
                        .proceed(chain.request());
            }
        };
    }

    @Override
    protected List<ConfigPortObjectSpec.Description> describe(final TimeoutData data) {
        // Builds one row per timeout in whole seconds. For example, a readTimeout of 10 gives the
        // label "Read Timeout" with the value "10 s".
        return List.of( //
                new ConfigPortObjectSpec.Description("Connect Timeout", String.format("%d s", data.connectTimeout)), //
                new ConfigPortObjectSpec.Description("Read Timeout", String.format("%d s", data.readTimeout)),
                new ConfigPortObjectSpec.Description("Write Timeout", String.format("%d s", data.writeTimeout)));
    }
}
