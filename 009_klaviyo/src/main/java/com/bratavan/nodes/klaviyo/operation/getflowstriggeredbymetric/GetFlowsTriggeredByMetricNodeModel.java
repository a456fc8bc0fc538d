/*
 * Calls a metrics endpoint that lists the flows a metric triggers, and returns the response as a
 * data table. The connection spec, taken from the optional first input port or a default when the
 * node has no inputs, supplies the server URL and its own HTTP interceptors. The settings object
 * supplies the metric id, the optional sparse-field list, the revision header and the mapper that
 * turns the response into a table. Both execute and configure append the input port unchanged as a
 * second output whenever there is an input port, so the two output layouts match.
 */
package com.bratavan.nodes.klaviyo.operation.getflowstriggeredbymetric;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetFlowsTriggeredByMetricNodeModel extends WebUINodeModel<GetFlowsTriggeredByMetricNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowsTriggeredByMetricNodeModel.class);

    /**
     * Builds the ports from a web UI node configuration; the settings class is bound here so the
     * framework can create and persist the settings.
     */
    protected GetFlowsTriggeredByMetricNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFlowsTriggeredByMetricNodeSettings.class);
    }

    /**
     * Same as above, but the caller gives the input and output port types directly; execute and
     * configure read getNrInPorts to see whether a connection port exists.
     */
    protected GetFlowsTriggeredByMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetFlowsTriggeredByMetricNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final GetFlowsTriggeredByMetricNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec = (
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec()
        );
        final String serverUrl = configPortObjectSpec.getUrl();

        // The id is path-encoded before it replaces {id}, so characters such as a slash or a space
        // cannot break the path.
        final String url = String.format("%s%s", serverUrl, "/api/metrics/{id}/flow-triggers".replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id))));
        // HttpUrl.parse returns null for a malformed URL, so this line needs the configured server
        // URL to be an absolute http or https URL.
        final HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (modelSettings.fieldsFlowEnabled) {
            // Each selected field is added as its own repeated fields[flow] query parameter, so
            // the selections name and status give two parameters, in array order.
            Arrays.stream(modelSettings.fieldsFlow).forEach(value -> builder.addQueryParameter("fields[flow]", value.text));
        }
        HttpUrl httpUrl = builder.build();

        final RequestBody body = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the connection spec are registered before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // As a network interceptor it logs what is actually sent. At BODY level, headers and full
        // bodies go to the debug log, with the Authorization header value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.redactHeader("Authorization");
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // The accept header and the mapper both use the same fixed media type from
        // getResponseType.
        requestBuilder.header("accept", modelSettings.getResponseType());
requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any non-2xx status fails the node, and the body text, when present, is added to the
        // message; for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String errorResponseBodyMessage = response.body().string();
            if (errorResponseBodyMessage != null && !errorResponseBodyMessage.isEmpty()) {
                message += ": " + errorResponseBodyMessage;
            }
            throw new IOException(message);
        }
        // The mapper picked by resultFormat reads the successful response; configure asks the same
        // mapper for the table spec.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final GetFlowsTriggeredByMetricNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Rejects an empty id, revision or result format before the node can run.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
