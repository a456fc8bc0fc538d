/*
 * Sends a GET request to the configured server URL plus "/top-headlines/", with a query parameter
 * for each enabled setting. The HTTP client gets the interceptors supplied by the input
 * configuration spec plus a debug logging interceptor. The chosen response mapper turns the JSON
 * reply into a table. configure validates the settings and predicts the table spec with the same
 * mapper. Both methods pass the input configuration through as the second output. The settings
 * object is filled by loadValidatedSettingsFrom and read by configure and execute.
 */
package com.bratavan.nodes.newsapi.v2.operation.gettopheadlines;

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

class GetTopHeadlinesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTopHeadlinesNodeModel.class);

    private final GetTopHeadlinesNodeSettings nodeSettings = new GetTopHeadlinesNodeSettings();

    protected GetTopHeadlinesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Falls back to the default configuration when there is no input port; the factory here
        // always creates one.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = (configPortObjectSpec).getUrl();
        String path = "/top-headlines/";

        HttpUrl url = HttpUrl.parse(serverUrl + path);

        final HttpUrl.Builder urlBuilder = url.newBuilder();

        // Only enabled parameters are added, and OkHttp percent-encodes the values. For example,
        // with only pageSize enabled at 20, the URL ends in "?pageSize=20". String.valueOf turns a
        // null string into "null".
        if (nodeSettings.countryEnabled()) urlBuilder.addQueryParameter("country", String.valueOf(nodeSettings.country()));
        if (nodeSettings.categoryEnabled()) urlBuilder.addQueryParameter("category", String.valueOf(nodeSettings.category()));
        if (nodeSettings.sourcesEnabled()) urlBuilder.addQueryParameter("sources", String.valueOf(nodeSettings.sources()));
        if (nodeSettings.qEnabled()) urlBuilder.addQueryParameter("q", String.valueOf(nodeSettings.q()));
        if (nodeSettings.pageSizeEnabled()) urlBuilder.addQueryParameter("pageSize", String.valueOf(nodeSettings.pageSize()));
        if (nodeSettings.pageEnabled()) urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));

        url = urlBuilder.build();

        // OkHttp requires a null body for GET, so this stays null.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its interceptors before the logging interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response bodies at debug level with the Authorization header value
        // redacted; as a network interceptor it sees the request as sent.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The same media type is passed to the mapper below, so the parsing matches what was asked
        // for.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives.
        Response response = call.execute();
        // For a non-2xx status the whole error body is read and appended to the message, for
        // example "Encountered HTTP status 401: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper consumes the response body to build the output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input configuration object passes through unchanged so later nodes can reuse it.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic message, so the original reason is
            // not shown.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output spec comes from the mapper alone, without making a request.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
