/*
 * Runs the "everything" search as one HTTP GET request and turns the response into a table.
 * execute takes the server URL from the config port spec, or from a default one when there is no
 * input port, and appends "/everything/" to it. It adds one query parameter for each option whose
 * enabled flag is set, sends the request through an OkHttp client that has the config's
 * interceptors plus a debug logger, and rejects any non-success status. The mapper chosen in the
 * settings then builds the output table, and the input config is passed through as the second
 * output. configure validates the same settings and asks the mapper for the output table spec
 * without contacting the server.
 */
package com.bratavan.nodes.newsapi.v2.operation.geteverything;

import com.bratavan.nodes.newsapi.v2.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetEverything.
 *
 */
class GetEverythingNodeModel extends NodeModel {

    /** The logger for this class. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEverythingNodeModel.class);

    /** Reference to the model settings. */
    private final GetEverythingNodeSettings nodeSettings = new GetEverythingNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts
     *            the input port types
     * @param outPorts
     *            the output port types
     */
    protected GetEverythingNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        //default config if no config port provided
        ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates this model with one input port, so the default config is used
        // only when the model is built without input ports.
        if(getNrInPorts()==0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The input spec must be a ConfigPortObjectSpec, or this cast fails.
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/everything/";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // addQueryParameter percent-encodes the value. Because String.valueOf on a null reference
        // yields the text "null", an enabled option with no value would be sent as that literal
        // word.
        if (nodeSettings.qEnabled()) {
            urlBuilder.addQueryParameter("q", String.valueOf(nodeSettings.q()));
        }

        if (nodeSettings.searchInEnabled()) {
            urlBuilder.addQueryParameter("searchIn", String.valueOf(nodeSettings.searchIn()));
        }

        if (nodeSettings.sourcesEnabled()) {
            urlBuilder.addQueryParameter("sources", String.valueOf(nodeSettings.sources()));
        }

        if (nodeSettings.domainsEnabled()) {
            urlBuilder.addQueryParameter("domains", String.valueOf(nodeSettings.domains()));
        }

        if (nodeSettings.excludeDomainsEnabled()) {
            urlBuilder.addQueryParameter("excludeDomains", String.valueOf(nodeSettings.excludeDomains()));
        }

        if (nodeSettings.fromEnabled()) {
            urlBuilder.addQueryParameter("from", String.valueOf(nodeSettings.from()));
        }

        if (nodeSettings.toEnabled()) {
            urlBuilder.addQueryParameter("to", String.valueOf(nodeSettings.to()));
        }

        if (nodeSettings.languageEnabled()) {
            urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        }

        if (nodeSettings.sortByEnabled()) {
            urlBuilder.addQueryParameter("sortBy", String.valueOf(nodeSettings.sortBy()));
        }

        if (nodeSettings.pageSizeEnabled()) {
            // The int settings are turned into decimal text; for example, a page size of 20
            // becomes "pageSize=20".
            urlBuilder.addQueryParameter("pageSize", String.valueOf(nodeSettings.pageSize()));
        }

        if (nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
        }
        final HttpUrl url = urlBuilder.build();

        // GET must be built with a null body, because OkHttp's Request.Builder rejects a body for
        // that method.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added first, for example for authentication, and the
        // logging interceptor is added as a network interceptor so it sees the request as it is
        // finally sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Request and response bodies go to the debug log, but the Authorization header value is
        // replaced so credentials are not logged.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                (message) -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder;
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper call below use the same response type string, so the
        // table is parsed as the format that was requested.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // A blocking, synchronous call: execution waits here until the server answers or the
        // client fails with an IOException.
        final Response response = call.execute();
        // For any non-2xx status, the body is read as text and added to the message, for example
        // "Encountered HTTP status 401: " followed by the server's error text. The IOException
        // then fails the node execution.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String msg = response.body().string();
            if ((msg != null) && !msg.isEmpty()) {
                message += ": " + msg;
            }
            throw new IOException( message );
        }
        // The mapper resolved from the saved identifier reads the successful response and builds
        // the output table through the execution context.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The returned array must match the number of ports: a single table without an input port,
        // otherwise the table plus the unchanged input config.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by one generic message asking the user to configure the
        // node, so the specific cause is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec comes only from the mapper and the response type, so downstream nodes
        // can be configured before any request is sent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        // The input spec is passed through unchanged as the second output spec, in the same
        // position execute uses for the config object.
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes the holder the framework last loaded into, which keeps the model's saved state
        // equal to what execute uses.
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
        // Replaces the current settings; execute and configure read them from this holder.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The single media type used both for the accept header and for the mapper's spec and table
     * building.
     */
    private String getResponseType() {
        return "application/json";
    }

}
