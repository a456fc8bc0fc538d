/*
 * Lists custom metrics with a single GET and maps the reply to a table. configure checks the
 * settings and reports the mapper's spec. execute adds the optional fields[...] and include query
 * parameters, sends the request through a client built with the connection's interceptors, and
 * maps a successful response. If the node has an input port, the connection object is forwarded
 * unchanged as a second output, so both methods return the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetrics;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of GetCustomMetrics.
 */
class GetCustomMetricsNodeModel extends WebUINodeModel<GetCustomMetricsNodeSettings> {

    /**
     * Receives the interceptor's HTTP log lines at debug level during execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCustomMetricsNodeModel.class);

    /**
     * @param configuration passed by the node factory
     */
    protected GetCustomMetricsNodeModel(WebUINodeConfiguration configuration) {
        // The port layout comes from the configuration; the settings class lets each call receive
        // a typed settings instance.
        super(configuration, GetCustomMetricsNodeSettings.class);
    }

    @SuppressWarnings("javadoc")
    protected GetCustomMetricsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetCustomMetricsNodeSettings.class);
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetCustomMetricsNodeSettings modelSettings)
            throws InvalidSettingsException {

        // validate provided node settings (i.e. required parameters, combinations)
        modelSettings.validateSettings();

        // The spec comes from the same mapper and media type that execute uses, so the declared
        // output matches the built table.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // A second output exists only when there is an input port, and it carries that port's spec
        // unchanged.
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetCustomMetricsNodeSettings modelSettings) throws Exception {

        // With no input port, the default connection spec is used; otherwise the input spec must
        // be a ConfigPortObjectSpec for the cast to succeed.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String url = configPortObjectSpec.getUrl();
        // The path has no placeholders, so no path encoding is needed.
        var path = "/api/custom-metrics";

        

        // An unparsable base URL makes HttpUrl.parse return null, which fails on newBuilder.
        var urlBuilder = HttpUrl.parse(url + path).newBuilder();
            
            
            // A parameter is added only when its toggle is on, and then once per array element in
            // array order; for example, two entries add fields[custom-metric] twice, not as one
            // comma-joined value. OkHttp percent-encodes both name and value.
            if (modelSettings.fieldsCustomMetricEnabled) {
                Arrays.stream(modelSettings.fieldsCustomMetric).forEach(value -> urlBuilder.addQueryParameter("fields[custom-metric]", value.text));
            }
    
            
            
            // Same repetition rule, for the fields[metric] parameter.
            if (modelSettings.fieldsMetricEnabled) {
                Arrays.stream(modelSettings.fieldsMetric).forEach(value -> urlBuilder.addQueryParameter("fields[metric]", value.text));
            }
    
            
            
            // Same repetition rule, for include.
            if (modelSettings.includeEnabled) {
                Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
            }
    
            

        // Every query parameter has to be added before this build, since the resulting HttpUrl
        // cannot be changed.
        final var httpUrl = urlBuilder.build();
        // A GET must be given a null body, otherwise Request.Builder.method rejects it.
        RequestBody body = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // apply interceptors for auth, proxy, etc. to the OkHttpClient
        configPortObjectSpec.addInterceptors(clientBuilder);

        // configure logging
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Only the Authorization value is masked; other headers that the connection interceptors
        // add are logged as they are.
        loggingInterceptor.redactHeader("Authorization");
        // A network interceptor logs the request as sent, after the interceptors added above. At
        // BODY level, headers (with Authorization redacted) and bodies reach the debug log.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();
        var reqBuilder = new Request.Builder();
        reqBuilder.url(httpUrl);

        

        exec.setProgress("Sending request");
        reqBuilder.method("GET", body);

        // Sets the accept header from the settings, the same value that the mapper is later given
        // to read the body.
        reqBuilder.header("accept", modelSettings.getResponseType());

        

        

        

        
        // The revision header picks the API version; a null value would be sent as the text null.
        reqBuilder.header("revision", String.valueOf(modelSettings.revision));
        

        var req = reqBuilder.build();
        var call = client.newCall(req);
        exec.setProgress("Receiving response");
        // Blocking call; network failures surface here as IOException.
        var response = call.execute();

        // Any status outside 2xx stops the node with the status code, plus the response body text
        // when it is not empty.
        if (!response.isSuccessful()) {
            // request failed
            var errorMessage = "Encountered HTTP status " + response.code();
            final var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                errorMessage += ": " + errorBody;
            }
            throw new IOException(errorMessage);
        }

        // Only successful responses reach the mapper.
        final BufferedDataTable table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Mirrors configure: the input connection object, if any, is passed on unchanged.
        return getNrInPorts() == 0 ? new PortObject[] { table } : new PortObject[] { table, inObjects[0] };
    }

}
