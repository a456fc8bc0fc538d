/*
 * Runs one GET request that fetches a single vector store by id and turns the JSON response into a
 * table. configure validates the settings object and declares the output specs. execute builds the
 * URL from the connection config, sends the request through an OkHttp client and hands a
 * successful response to the chosen ResponseMapper. When there is an input port, its config object
 * is passed through as a second output; without one, a default config is used.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstore;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class GetVectorStoreNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetVectorStoreNodeModel.class);

    private final GetVectorStoreNodeSettings nodeSettings = new GetVectorStoreNodeSettings();

    protected GetVectorStoreNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) //
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the built-in default config supplies the server URL and
        // interceptors. With one, port 0 must carry a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/vector_stores/{vector_store_id}";

        // The id goes through the path-component encoder before it replaces the placeholder.
        // String.valueOf turns a null id into the text null.
        path = path.replace("{vector_store_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));

        // serverUrl and path are joined as plain strings, so a server URL ending in /v1 gives
        // /v1/vector_stores/ followed by the id. HttpUrl.parse returns null when the result is not
        // a valid http or https URL, and newBuilder then throws NullPointerException.
        final HttpUrl.Builder urlBuilder =
            HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body on GET, so the body stays null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes on the wire and writes
        // full bodies at debug level.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the fixed response type. The OpenAI-Beta header takes its value
        // from settings.
        requestBuilder.header("accept", getResponseType());
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Runs synchronously on the executing thread, and network failures surface here as
        // IOException.
        final Response response = call.execute();
        // Any status outside 200–299 fails the node. The error body is read in full and appended,
        // so a 404 gives "Encountered HTTP status 404: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Which mapper turns the response into a table follows the stored resultFormat identifier.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output count mirrors configure: when there is an input, it is forwarded unchanged as
        // the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) //
            throws InvalidSettingsException {
        // The specific message from validateSettings is replaced by a generic one, so an
        // unconfigured node only reports that it needs configuring.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) //
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) //
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) //
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) //
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * One fixed response type serves both as the accept header and as the key for the mapper's
     * table layout, so configure and execute agree on the spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
