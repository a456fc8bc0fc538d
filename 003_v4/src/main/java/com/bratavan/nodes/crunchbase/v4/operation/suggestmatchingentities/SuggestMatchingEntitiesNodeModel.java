/*
 * Sends one GET request to the /autocompletes endpoint of the server named by the incoming config
 * port, then turns the JSON reply into a table through the mapper chosen in the settings.
 * configure validates the settings and takes the output spec from that same mapper, so the spec
 * known before execution matches what execute produces. One settings instance serves configure,
 * execute and saveSettingsTo. The input config object is passed on as the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.suggestmatchingentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class SuggestMatchingEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SuggestMatchingEntitiesNodeModel.class);

    private final SuggestMatchingEntitiesNodeSettings nodeSettings;

    protected SuggestMatchingEntitiesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new SuggestMatchingEntitiesNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) { // we are a source node
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Construct URL.

        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/autocompletes";
        // HttpUrl.parse returns null when the combined string is not a valid http or https URL,
        // and newBuilder then throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        // The query is always sent; each optional parameter is sent only when its checkbox is set.
        // For example, query "ai" with limit 5 enabled and collection ids disabled gives
        // ?query=ai&limit=5.
        if (nodeSettings.collectionIdsEnabled()) {
            urlBuilder.addQueryParameter("collection_ids", String.valueOf(nodeSettings.collectionIds()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        HttpUrl url = urlBuilder.build();

        // Construct body.

        RequestBody requestBody = null;

        // Create HTTP client.

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors go on first. Logging is added as a network interceptor,
        // so it records the request as actually sent, including headers.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies at debug level; redaction hides the value of this key
        // header in the log.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // Prepare request.

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a body on GET, so the body must stay null.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        // Send request and read response.

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status becomes an IOException with the code and, when non-empty, the body
        // text, e.g. "Encountered HTTP status 401: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The accept header and the mapper use the same fixed media type, so the mapper parses
        // what was requested.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Every validation failure is reported with this one generic message, which replaces
            // the specific reason.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    private String getResponseType() {
        // the response format is fixed
        return "application/json";
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException { }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do here
    }
}
