/*
 * Sends the configured JSON body as a POST to the "/contacts/batch" path under the server URL
 * taken from the incoming config spec. Execution reads the config spec, builds an OkHttp client
 * with that config's interceptors plus debug logging, and sends the call synchronously. A
 * non-success status becomes an IOException. A success is turned into a table by the selected
 * response mapper. Configure validates the settings and asks the same mapper for the table spec,
 * so the spec and the produced table share one mapper and response type.
 */
package com.bratavan.nodes.brevo.v3.operation.updatebatchcontacts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of "UpdateBatchContacts" node.
 * 
 *
 */
class UpdateBatchContactsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateBatchContactsNodeModel.class);

    private final UpdateBatchContactsNodeSettings nodeSettings;

    protected UpdateBatchContactsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        // The model's own settings instance, filled by loadValidatedSettingsFrom before configure
        // or execute use it.
        nodeSettings = new UpdateBatchContactsNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, DEFAULT supplies the URL and interceptors; otherwise the first
        // input's spec must be a ConfigPortObjectSpec or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        // The path is joined by plain string concatenation, so a base ending in "/v3" becomes
        // ".../v3/contacts/batch". HttpUrl.parse returns null for a string that is not an http or
        // https URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + "/contacts/batch").newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // write body into the request
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added first as application interceptors; the logging interceptor
        // below is a network interceptor, so it sees each request after they have changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and full bodies, but only through LOGGER.debug.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Replaces the api-key header value in log output, so the key does not appear in debug
        // logs.
        loggingInterceptor.redactHeader("api-key");
        // The network interceptor logs network requests when they are sent and
        // responses when they are received (if a connection is closed due to
        // redirect or timeout, the client sends more requests to follow redirect
        // and it would log more than once). It also contains the network
        // headers sent by the server.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // If method is not GET we need to set a request body
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        final Request httpRequest = requestBuilder.build();

        final Call call = client.newCall(httpRequest);

        exec.setProgress("Receiving response");
        // Blocking call; execution waits here until the server answers or OkHttp times out.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            // Reading the error body consumes it. An empty body leaves the message as status only,
            // for example "Encountered HTTP status 400".
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                // Append body if present
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper reads the successful response into a table; the same response type is passed
        // here and to getSpec in configure.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config object is forwarded unchanged as the second output, so later nodes
            // can reuse the same server and interceptors.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The original validation message is replaced by a general prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Downstream nodes learn the output columns before execution from the selected mapper.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // Output specs mirror execute's outputs: response table spec first, input config spec
            // second.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // empty
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // empty
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // empty
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to defaults inside the settings class rather than failing.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // empty
    }

    /**
     * Always empty, and used by both getSpec and getTable so they stay consistent.
     */
    private String getResponseType() {
        return "";
    }
}
