/*
 * Calls the spoonacular conversation-suggest endpoint with a GET request and turns the response
 * into a table. execute takes the base URL from the input config spec, adds the query and the
 * optional number as query parameters, and builds an OkHttp client from the config's interceptors
 * plus a debug logger. The request asks for JSON, a non-2xx status becomes an IOException, and a
 * success goes to the selected ResponseMapper. configure validates the settings and asks the same
 * mapper for the output spec ahead of execution. Settings are checked only in configure, because
 * validateSettings accepts anything.
 */
package com.bratavan.nodes.spoonacular.operation.getconversationsuggests;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of "GetConversationSuggests" node.
 * Get a set of dialogue suggestions for what the user can say.
 *
 */
class GetConversationSuggestsNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetConversationSuggestsNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final GetConversationSuggestsNodeSettings nodeSettings = new GetConversationSuggestsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetConversationSuggestsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    	super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec is used, and the outputs shrink to match.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/food/converse/suggest";

        // The path is appended as a string, so a base URL ending in "/" gives a double slash. If
        // the result is not a valid http or https URL, parse returns null and newBuilder throws
        // NullPointerException.
        HttpUrl parsedUrl = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        // The query is percent-encoded by the builder; for example "what to cook" with number
        // enabled as "5" becomes ?query=what%20to%20cook&number=5.
        urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));

        if (nodeSettings.numberEnabled()) {
            // The number is sent as the raw dialog text and is not parsed as an integer here.
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }


        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added before the logger, so they can change the request, such as
        // adding headers, before it is logged.
        configPortObjectSpec.addInterceptors(okHttpClientBuilder);

        // BODY level logs full request and response bodies at debug level, with the x-api-key
        // header value hidden in the log.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("x-api-key");
        okHttpClientBuilder.addNetworkInterceptor(logging);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A null body is required for GET in OkHttp, which rejects a body on this method.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);

        exec.setProgress("Receiving response");
        // This call is synchronous and blocks until the response headers arrive or the connection
        // fails with an IOException.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the error body consumes it, and it is appended only when it is not empty so
            // the message stays short.
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The mapper reads the body and builds the table, and it gets the same accept type that
        // was sent.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input config is returned unchanged so later nodes can reuse the same connection
            // settings.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }



    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message telling the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper as execute uses, so the table columns match before
        // and after execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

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
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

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
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

    }

    /**
     * The one media type used for both the accept header and the mapper calls.
     */
    private String getResponseType() {
    	return "application/json";
    }
}
