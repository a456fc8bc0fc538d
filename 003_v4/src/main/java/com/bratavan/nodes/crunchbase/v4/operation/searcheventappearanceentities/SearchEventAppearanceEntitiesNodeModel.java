/*
 * Runs the event-appearance search. execute POSTs the configured JSON body to the server URL taken
 * from the config port spec, then turns the reply into a table through the chosen response mapper.
 * configure validates the settings and predicts the output spec from the same mapper, so both
 * phases depend on getResponseType() agreeing. A single settings object is shared:
 * loadValidatedSettingsFrom fills it and saveSettingsTo writes it out. The incoming config object
 * is passed through unchanged as a second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searcheventappearanceentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * Node model of the "Crunchbase" node.
 * 
 */
class SearchEventAppearanceEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchEventAppearanceEntitiesNodeModel.class);

    private final SearchEventAppearanceEntitiesNodeSettings nodeSettings = new SearchEventAppearanceEntitiesNodeSettings();

    protected SearchEventAppearanceEntitiesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Without an input port the default spec supplies the URL and interceptors; with one, the
        // spec of the connected config object does.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/searches/event_appearances";
        // Base URL and path are joined as plain strings, so a base ending in a slash yields a
        // double slash before searches.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();


        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // Body
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // A new client is built on every execution, so the interceptors the config spec adds apply
        // to this call only.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Provide OkHttp output on debug level to KNIME log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level sends headers and the full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Hides the value of this key header in the logged output; other headers are printed as
        // they are.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // Method
        requestBuilder.method("POST", requestBody);

        // The accept header and the mapper both use getResponseType(), so the server is asked for
        // the format the mapper will parse.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Synchronous call: it blocks the execution thread until the server responds or the call
        // fails with IOException.
        Response response = call.execute();
        // Any status outside 200 to 299 fails the node; the message carries the status and, when
        // non-empty, the body, e.g. "Encountered HTTP status 401: " followed by the server's text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response body into a table; with the table mapper each
        // element of entities becomes one row.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The array length must match the factory's port count: one input port gives the table
        // plus the passed-through config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so an unconfigured node shows
        // a prompt to configure rather than the field detail.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper execute uses, so the columns are known before any
        // request; a stored format that matches no mapper throws NoSuchElementException here.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Load internal data.
        // Everything handed to output ports is loaded automatically (data returned by the execute method, models
        // loaded in loadModelContent,...).
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Save internal models.
        // Everything written to output ports is saved automatically (data returned by the execute method, models
        // saved in the saveModelContent,...).
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Absent keys fall back to defaults inside the settings object; validateSettings above
        // accepts anything, so the settings are checked only in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // Do nothing
    }

    /**
     * Single fixed media type, used both for the accept header and to tell the mapper how to read
     * the response.
     */
    private String getResponseType() {
        return "application/json";
    }
}
