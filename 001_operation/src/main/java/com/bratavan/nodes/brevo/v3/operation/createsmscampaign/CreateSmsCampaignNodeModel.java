/*
 * Runs SMS campaign creation as a single HTTP POST and turns the reply into a table. execute takes
 * the server URL and interceptors from the incoming configuration spec and posts the stored JSON
 * body to the smsCampaigns path. It fails on any non-2xx status and otherwise hands the response
 * to the selected ResponseMapper. configure validates the settings and asks the same mapper for
 * the table spec using the same fixed JSON response type, so the spec matches the executed output.
 */
package com.bratavan.nodes.brevo.v3.operation.createsmscampaign;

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
 * The {@link NodeModel} implementation of the "CreateSmsCampaign" operation.
 *
 */
class CreateSmsCampaignNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateSmsCampaignNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute, so those methods see
     * the last loaded values.
     */
    private final CreateSmsCampaignNodeSettings nodeSettings = new CreateSmsCampaignNodeSettings();

    /**
     * Creates a new instance of {@link CreateSmsCampaignNodeModel} with the given input and output ports.
     */
    protected CreateSmsCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the default configuration spec is used; otherwise the first
        // input's spec supplies the URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build the request
        // ------------------------------
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/smsCampaigns";
        // The path is joined by string concatenation. HttpUrl.parse returns null for a string that
        // is not a valid http or https URL, so the spec's URL must be one.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent exactly as stored, with content type application/json; it is not parsed
        // or checked here.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // build the HTTP client
        // ------------------------------
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors to the builder before logging is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor, the logger sees the request as it goes on the wire. BODY level
        // logs headers and bodies at debug level, with the api-key header value masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // build the HTTP request
        // ------------------------------
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // The accept header uses the same type that is later passed to the mapper, so the server
        // is asked for JSON.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // query server for response (this blocks until the server responds)
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks the thread until the server answers; network failures surface as an IOException
        // from this call.
        final Response response = call.execute();

        // check the back-end response
        // ----------------------------
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // create the output
        // ------------------------------
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The incoming configuration object is passed on unchanged as the second output.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, and the original message
            // is dropped.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            // Port specs follow the same layout as execute: the table spec first, then the
            // incoming configuration spec.
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing beyond the settings is kept, so there is no internal state to load, save or reset.
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Uses the same keys and defaults as the dialog, since both go through the settings class.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * A fixed response type shared by the accept header, the mapper's table building and
     * configure's spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
