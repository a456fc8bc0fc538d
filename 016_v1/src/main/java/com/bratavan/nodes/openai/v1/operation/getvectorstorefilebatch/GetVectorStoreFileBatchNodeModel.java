/*
 * Sends one GET request for a single file batch of a vector store and turns the response into a
 * data table. The base URL and extra interceptors come from a ConfigPortObjectSpec on the first
 * input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input ports. The same port
 * count decides whether the input is passed through as a second output. configure validates the
 * settings and asks the chosen response mapper for the table spec. execute builds the URL, client
 * and request, throws IOException on an unsuccessful status, and hands the response to that same
 * mapper. Settings reach the model through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefilebatch;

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

/**
 * This is the model implementation of Get Vector Store File Batch.
 *
 */
class GetVectorStoreFileBatchNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetVectorStoreFileBatchNodeModel.class);

    /**
     * Filled only by loadValidatedSettingsFrom; execute and configure read it.
     */
    private final GetVectorStoreFileBatchNodeSettings nodeSettings = new GetVectorStoreFileBatchNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetVectorStoreFileBatchNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports the default config is used; otherwise input 0 must carry a
        // ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced with its id after encoding by Utils.encodeUrlPathComponent,
        // so each id is inserted as a single path component.
        String path = "/vector_stores/{vector_store_id}/file_batches/{batch_id}";
        path = path.replace("{vector_store_id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));

        path = path.replace("{batch_id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.batchId())));

        // HttpUrl.parse returns null when serverUrl + path is not a valid http or https URL, so
        // the config URL must be absolute with one of those schemes.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // GET carries no body, and OkHttp rejects a non-null body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added before the logging interceptor is created.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((final String logMessage) -> LOGGER.debug(logMessage));
        // BODY level writes headers and full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        loggingInterceptor.redactHeader("Authorization");

        // A network interceptor runs after all application interceptors, so the log shows the
        // request as actually sent, with Authorization redacted.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The accept header uses the same type that is later passed to the mapper, so the server
        // is asked for the format the mapper parses.
        requestBuilder.header("accept", getResponseType());
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; a network failure surfaces as an IOException
        // from this call.
        Response response = call.execute();

        // Any status outside 200–299 fails the node. For example, a 404 with a JSON error body
        // gives "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper is chosen by the stored resultFormat identifier and reads the response
        // itself.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The outputs mirror configure: one table alone, or the table followed by the unchanged
        // input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the specific missing field
        // is not reported here.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type as the table built in execute, so
        // the configured spec matches the executed output.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Intentionally empty
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Intentionally empty
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
       // Intentionally empty
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Intentionally empty
    }

    /**
     * The single media type used for the accept header, the output spec and the table conversion.
     */
    private String getResponseType() {
        return "application/json";
    }

}
