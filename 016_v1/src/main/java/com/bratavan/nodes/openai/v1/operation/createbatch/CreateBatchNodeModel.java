/*
 * Runs the batch-creation node: it POSTs the configured JSON body to the server's "/batches" path
 * and turns the reply into a table. The server URL and any extra client interceptors come from a
 * ConfigPortObjectSpec. That spec is taken from the first input port when the node has one, and
 * from ConfigPortObjectSpec.DEFAULT otherwise. configure and execute must agree on the outputs:
 * both put the response table first and, when an input port exists, pass the incoming config
 * through as the second output. Settings live in one CreateBatchNodeSettings instance, filled by
 * loadValidatedSettingsFrom and read by configure and execute.
 */
package com.bratavan.nodes.openai.v1.operation.createbatch;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class CreateBatchNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(CreateBatchNodeModel.class);
    private final CreateBatchNodeSettings nodeSettings;

    protected CreateBatchNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new CreateBatchNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the built-in default configuration is used; otherwise the cast
        // assumes port 0 carries a ConfigPortObjectSpec.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/batches";

        // The path is joined by plain string concatenation, so a server URL ending in "/" yields a
        // double slash before "batches". HttpUrl.parse returns null for text it cannot parse,
        // which then fails here with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text is sent as stored, labelled with the JSON media type; it is not parsed
        // here.
        requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse(getResponseType()));

        // A new builder and client are made on every execution, so the interceptors added below
        // never pile up across runs.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config spec registers its own interceptors first; the logging interceptor is added
        // after them.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // At BODY level every request and response, headers and bodies included, is written
        // through the node logger at debug level.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Content-Type and accept both come from getResponseType, so the request is sent as JSON
        // and the reply is requested as JSON.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call on the execution thread; the two progress messages above are the only
        // feedback while it waits.
        final Response response = call.execute();

        // Any status outside 200–299 ends the node with an IOException carrying the code and, when
        // non-empty, the reply text, e.g. "Encountered HTTP status 401: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper reads the response into the output table, given the same media type
        // that configure used to build the spec.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output order matches configure: the table first, then the unchanged input config object.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The original validation message is dropped and replaced by a generic one that sends the
        // user to the dialog.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Convert the validation/configuration state to a configuration exception that is not a coding problem.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // getResponseMapper throws NoSuchElementException if the stored format names no entry of
        // MAPPERS, and configure does not catch it.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The model holds no state besides its settings and logger, so the two internals methods have
     * nothing to read or write.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * One media type serves the request body, the accept header and the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
