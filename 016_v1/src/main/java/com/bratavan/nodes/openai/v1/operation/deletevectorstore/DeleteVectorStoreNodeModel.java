/*
 * Runs the vector-store deletion node: it sends one HTTP DELETE to the vector store path for the
 * configured id, with an OpenAI-Beta header, and turns the reply into a data table. The base URL
 * and extra interceptors come from the optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input. configure checks the settings and
 * reports the output specs. execute builds the client and request, turns a non-success status into
 * an IOException, and otherwise lets the chosen ResponseMapper build the table. When an input port
 * exists, the config input is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstore;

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

class DeleteVectorStoreNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteVectorStoreNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute read it only after settings have
     * been loaded.
     */
    private final DeleteVectorStoreNodeSettings nodeSettings;

    protected DeleteVectorStoreNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new DeleteVectorStoreNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config applies; otherwise the first port's spec must
        // be a ConfigPortObjectSpec, because it is cast directly.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/vector_stores/{vector_store_id}";
        // The encoded id replaces the placeholder. String.valueOf turns a null id into the text
        // "null", but configure rejects a null or empty id before execution.
        path = path.replace("{vector_store_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));

        // The base URL and path are joined as plain strings, so serverUrl plus path must together
        // form an absolute http or https URL for HttpUrl.parse.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // No request body: DELETE carries none here, and OkHttp allows a null body for it.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config are added before the network logging interceptor, which
        // therefore logs the request as finally sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and bodies through LOGGER at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        requestBuilder.header("accept", getResponseType());
        // Sends the configured beta value, by default the only entry of OPEN_AI_BETA_VALUES.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Statuses outside 200–299 are read into an IOException message. For example, a 404 with a
        // non-empty body gives "Encountered HTTP status 404: " followed by that body; an empty
        // body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status "+response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message += ": " + bodyString;
            throw new IOException(message);
        }
        // The mapper turns the successful JSON response into the output table, matching the spec
        // configure derived from the same mapper and type.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The port order matches configure: the response table first, then the config input
        // unchanged if the node has one.
        if (getNrInPorts() == 0)
            return new PortObject[] {responseTable};
        else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The detailed message naming the missing field is replaced by a generic prompt to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0)
            return new PortObjectSpec[] {responseSpec};
        else return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loaded without checks; configure's validateSettings call is what catches missing values.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    private String getResponseType() {
        // Single media type used for the accept header and for building the mapper's spec and
        // table.
        return "application/json";
    }

}
