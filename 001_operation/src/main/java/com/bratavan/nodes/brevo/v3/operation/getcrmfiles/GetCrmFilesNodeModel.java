/*
 * Sends a single HTTP GET to "/crm/files" on the server URL taken from the config spec, and turns
 * the response into a table. Every option whose enable flag is set becomes a query parameter. The
 * OkHttp client gets the config spec's interceptors plus a body-level debug logger. configure
 * validates the settings and derives the output table spec from the selected ResponseMapper
 * without any network access, and execute produces the matching table. Both read nodeSettings,
 * which is filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmfiles;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetFiles
 */
class GetCrmFilesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCrmFilesNodeModel.class);

    /**
     * Shared by configure, execute and save. Only loadValidatedSettingsFrom replaces its contents.
     */
    private final GetCrmFilesNodeSettings nodeSettings = new GetCrmFilesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetCrmFilesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With an input port present, the cast requires the upstream spec to be a
        // ConfigPortObjectSpec, or a ClassCastException is thrown.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/crm/files";

        // query parameters
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A parameter is added only when its flag is set, and addQueryParameter percent-encodes
        // it. For example, with only limit enabled at 10, the URL ends in "/crm/files?limit=10".
        // String.valueOf turns a null value into the text "null".
        if (nodeSettings.entityEnabled()) {
            urlBuilder.addQueryParameter("entity", String.valueOf(nodeSettings.entity()));
        }
        if (nodeSettings.entityIdsEnabled()) {
            urlBuilder.addQueryParameter("entityIds", String.valueOf(nodeSettings.entityIds()));
        }
        if (nodeSettings.dateFromEnabled()) {
            urlBuilder.addQueryParameter("dateFrom", String.valueOf(nodeSettings.dateFrom()));
        }
        if (nodeSettings.dateToEnabled()) {
            urlBuilder.addQueryParameter("dateTo", String.valueOf(nodeSettings.dateTo()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }

        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a non-null body for GET, so the body stays null.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors go onto the builder before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level, with the value of any "api-key"
        // header replaced by a placeholder.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is later handed to the mapper.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives. Network failures surface as IOException and fail the
        // node.
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException. For example, a 404 with a non-empty body
        // gives "Encountered HTTP status 404: <body>", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The selected mapper reads the response body and builds the table, using the same mapper
        // and media type that configure used for the spec.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order matches the factory's ports: the table first, then the unchanged input
        // config.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced with a generic "please configure" message, and the
        // original detail is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // Computed only from the mapper and the fixed media type, so no request is made during
        // configure.
        final DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes the current working copy, which is whatever was last loaded.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // no validation
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

        // Replaces the shared settings that configure and execute read next.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * A single fixed media type used both for the accept header and for the mapper in configure
     * and execute, which keeps the configured spec and the executed table consistent.
     */
    private String getResponseType() {
        return "application/json";
    }
}
