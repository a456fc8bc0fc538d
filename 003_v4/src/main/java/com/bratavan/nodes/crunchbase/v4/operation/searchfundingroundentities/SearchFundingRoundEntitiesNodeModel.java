/*
 * Sends one JSON POST to the "/searches/funding_rounds" path of the server URL taken from the
 * upstream config spec, using the body text from the settings. The reply is turned into a table by
 * the selected response mapper. configure validates the settings and derives the output table spec
 * from that same mapper, so the announced spec matches what execute produces. execute builds an
 * HTTP client with the config spec's interceptors plus debug logging, fails with an IOException on
 * a non-2xx status, and passes the input config object through unchanged. Settings live in
 * nodeSettings and arrive through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchfundingroundentities;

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
 * Node model of the "Search Funding Round Entities" node.
 */
class SearchFundingRoundEntitiesNodeModel extends NodeModel {

    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchFundingRoundEntitiesNodeModel.class);

    // settings
    private final SearchFundingRoundEntitiesNodeSettings nodeSettings = new SearchFundingRoundEntitiesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected SearchFundingRoundEntitiesNodeModel(PortType [] inPorts, PortType [] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The input spec is cast to ConfigPortObjectSpec. The DEFAULT branch is used only when the
        // node has no input port.
        if(getNrInPorts() == 0) {
        configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/searches/funding_rounds";

        // The path is appended as plain text, so a trailing slash on the configured URL would give
        // a double slash before "searches".
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The stored body string is sent as is with a JSON content type. It is not parsed or
        // checked here, so malformed JSON only fails on the server side.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the logger is
        // registered. The logger is a network interceptor, so it sees the request after those
        // interceptors have changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Full request and response bodies go to the debug log. The user-key header is redacted so
        // its value never appears there.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);


        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header uses the same media type that is later passed to the mapper, so the
        // requested format and the parsed format stay in step.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // execute blocks this thread until the server answers or the client's timeouts end the
        // call.
        Response response = call.execute();
        // isSuccessful covers status codes 200 to 299. Otherwise the message carries the status
        // and any body text; for example, a 401 with body "denied" becomes "Encountered HTTP
        // status 401: denied".
        if (!response.isSuccessful()) {
        String message = "Encountered HTTP status " + response.code();
        String bodyString = response.body().string();

        if (bodyString != null && !bodyString.isEmpty()) {
            message += ": " + bodyString;
        }

        throw new IOException(message);
        }

        // The mapper is looked up again by identifier at run time and reads the response body into
        // a table built through exec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order follows the factory: the table at index 0, then the unchanged input
        // config object so downstream nodes can reuse it.
        if(getNrInPorts() == 0) {
        // Do not forward upstream spec
        return new PortObject[] {responseTable};
        } else {
            // Forward upstream spec
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
        // Any validation failure is replaced with a generic prompt to configure the node, and the
        // original message is dropped.
        nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses, so the columns
        // announced here equal the produced table's columns.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if(getNrInPorts() == 0) {
        return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Delegates to the settings object, which writes the body and result format strings.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Missing keys fall back to defaults inside loadSettingsFrom rather than failing.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}

    /**
     * The fixed JSON media type is used both for the accept header and for the mapper calls in
     * configure and execute.
     */
    private String getResponseType() {
        return "application/json";
    }
}
