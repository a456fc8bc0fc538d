/*
 * Runs a GET request for one custom metric by id and turns the response into a table. configure
 * validates the settings and returns the mapper's spec. execute takes the base URL and
 * interceptors from the optional config input port, or from a default spec when the node has no
 * input. It then fills in the path id, appends a query parameter for each enabled optional list,
 * sends the request with body logging, and maps a successful response. When an input port exists,
 * its object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetric;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetCustomMetricNodeModel extends WebUINodeModel<GetCustomMetricNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCustomMetricNodeModel.class);

    protected GetCustomMetricNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCustomMetricNodeSettings.class);
    }

    protected GetCustomMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCustomMetricNodeSettings.class);
    }


    @Override
    protected PortObject[] execute(PortObject[] inObjects, final ExecutionContext exec,
            final GetCustomMetricNodeSettings modelSettings) throws Exception {

        // Without an input port the default spec supplies the server URL and interceptors;
        // otherwise the first input's spec is cast and used.
        final var configPortObjectSpec = //
                getNrInPorts() == 0 //
                        ? //
                        ConfigPortObjectSpec.DEFAULT //
                        : //
                        (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/custom-metrics/{id}";
        // The id is percent-encoded as a path segment before substitution; String.valueOf turns a
        // null id into the text "null".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();


        // Each selected value becomes its own repeated parameter, so choosing a and b adds
        // fields[custom-metric]=a and fields[custom-metric]=b.
        if (modelSettings.fieldsCustomMetricEnabled) {
            Arrays.stream(modelSettings.fieldsCustomMetric).forEach(value -> //
            urlBuilder.addQueryParameter("fields[custom-metric]", value.text));
        }
        if (modelSettings.fieldsMetricEnabled) {
            Arrays.stream(modelSettings.fieldsMetric).forEach(value -> //
            urlBuilder.addQueryParameter("fields[metric]", value.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> //
            urlBuilder.addQueryParameter("include", value.text));
        }


        final var url = urlBuilder.build();
        @SuppressWarnings("resource")
        RequestBody requestBody = null;
        final var clientBuilder = new OkHttpClient().newBuilder();

        // add interceptors from the config port
        configPortObjectSpec.addInterceptors(clientBuilder);

        // request-logging
        var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // At BODY level, headers and bodies of requests and responses are written to the debug
        // log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Authorization header value is replaced in the log output.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as sent on the wire, after any application
        // interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);


        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());


        // The revision is passed as a header; validateSettings has already rejected a null or
        // empty value.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        final var response = call.execute();
        // Any status outside 200–299 fails the node, with the body appended when there is one, for
        // example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = modelSettings.//
                getResponseMapper(). //
                getTable(exec, response, modelSettings.getResponseType());


        // The output count follows the input count, so the config port object is forwarded only
        // when it was connected.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetCustomMetricNodeSettings modelSettings) throws InvalidSettingsException {

        modelSettings.validateSettings();
        // The output spec depends only on the chosen result format, so it is known before any
        // request is sent.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }

    }


}
