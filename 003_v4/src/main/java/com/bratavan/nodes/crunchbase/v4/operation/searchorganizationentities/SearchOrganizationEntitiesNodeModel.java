/*
 * Runs a search request and turns the reply into a table. In execute, the connection spec from the
 * input port supplies the base URL and the client interceptors. The node POSTs the JSON body held
 * in its settings to the base URL plus "/searches/organizations", rejects any non-success status,
 * and hands the response to the selected mapper to build the output table. configure validates the
 * same settings and asks that mapper for the matching table spec, so the spec and the executed
 * table come from one mapper and one content type. Settings reach the private settings object only
 * through loadValidatedSettingsFrom, and there are no internals to persist.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchorganizationentities;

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

class SearchOrganizationEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchOrganizationEntitiesNodeModel.class);

    private final SearchOrganizationEntitiesNodeSettings nodeSettings = new SearchOrganizationEntitiesNodeSettings();

    protected SearchOrganizationEntitiesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // input connector / config
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The config port's spec, not its content, carries the URL and the interceptor setup
            // used below.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // request context (URL)
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/searches/organizations";
        // Base URL and path are joined as plain strings: a base ending in "/v4" yields
        // ".../v4/searches/organizations", while a base with a trailing slash would produce a
        // double slash.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // request context (body)
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // body from settings
        requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
        // HTTP client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added first; the logging interceptor below is a network
        // interceptor, so it logs the request as it is sent over the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Level BODY writes full headers and bodies to the debug log, so this header's value is
        // replaced in those log lines.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        // HTTP request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // progress indicator: request
        exec.setProgress("Sending request");
        // method
        requestBuilder.method("POST", requestBody);
        // header: accept
        requestBuilder.header("accept", getResponseType());
        // build
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        // progress indicator: response
        exec.setProgress("Receiving response");
        // send
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the exception message, so the server's explanation
            // is shown in the node's error rather than just the status code.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // response to data table
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The unchanged input config object is passed through as the second output, so later nodes
        // can reuse the same connection setup.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // validate settings
        try {
            // Validation happens here, because validateSettings below accepts everything.
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // normalize exception message
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // convert response type to table spec
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        // create outspec
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        // output connector
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals to load
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are loaded without checks; they are checked later in configure and when
     * the dialog saves.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // NOOP
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * The single content type used for the accept header, for the mapper's spec in configure, and
     * for the mapper's table in execute; change it here to keep all three consistent.
     */
    private String getResponseType() {
        return "application/json";
    }
}
