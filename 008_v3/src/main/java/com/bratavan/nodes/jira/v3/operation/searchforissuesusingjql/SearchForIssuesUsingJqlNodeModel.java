/*
 * Runs a Jira issue search as one HTTP GET and turns the reply into a table. `execute` takes the
 * server URL from the first input port's `ConfigPortObjectSpec`, or from
 * `ConfigPortObjectSpec.DEFAULT` when there are no input ports. It appends a query parameter for
 * each setting whose enabled flag is set and sends the request through OkHttp with the spec's
 * interceptors plus debug logging. A successful reply goes through the selected response mapper.
 * Any other status becomes an `IOException` carrying the code and body. `configure` validates the
 * stored settings and asks the same mapper for the output spec. Whenever the node has an input
 * port, that input is passed through as a second output.
 */
package com.bratavan.nodes.jira.v3.operation.searchforissuesusingjql;

import com.bratavan.nodes.jira.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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
 * This is the model implementation of SearchForIssuesUsingJql.
 * This Operation returns a paginated list of the issues matching a JQL search.
 */
class SearchForIssuesUsingJqlNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchForIssuesUsingJqlNodeModel.class);

    /**
     * Filled by `loadValidatedSettingsFrom` and read by `configure` and `execute`; the model has
     * no other state.
     */
    private final SearchForIssuesUsingJqlNodeSettings nodeSettings = new SearchForIssuesUsingJqlNodeSettings();

    /**
     * The caller supplies the port layout; the code below reads zero input ports or a first input
     * port carrying a `ConfigPortObjectSpec`.
     */
    protected SearchForIssuesUsingJqlNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/rest/api/3/search";

        // `HttpUrl.parse` returns null for a string it cannot parse, and `newBuilder` is then
        // called on that null.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // A parameter is added only when its enabled flag is set; `addQueryParameter`
        // percent-encodes both the name and the value.
        if (nodeSettings.jqlEnabled()) {
            urlBuilder.addQueryParameter("jql", String.valueOf(nodeSettings.jql()));
        }

        if (nodeSettings.startAtEnabled()) {
            urlBuilder.addQueryParameter("startAt", String.valueOf(nodeSettings.startAt()));
        }

        if (nodeSettings.maxResultsEnabled()) {
            urlBuilder.addQueryParameter("maxResults", String.valueOf(nodeSettings.maxResults()));
        }

        if (nodeSettings.validateQueryEnabled()) {
            urlBuilder.addQueryParameter("validateQuery", String.valueOf(nodeSettings.validateQuery()));
        }

        if (nodeSettings.fieldsEnabled()) {
            // List settings repeat the key once per element, e.g. fields ["summary","status"]
            // gives `fields=summary&fields=status`; an empty array adds nothing.
            Arrays.stream(nodeSettings.fields()).forEach(v -> urlBuilder.addQueryParameter("fields", v));
        }

        if (nodeSettings.expandEnabled()) {
            urlBuilder.addQueryParameter("expand", String.valueOf(nodeSettings.expand()));
        }

        if (nodeSettings.propertiesEnabled()) {
            Arrays.stream(nodeSettings.properties()).forEach(v -> urlBuilder.addQueryParameter("properties", v));
        }

        if (nodeSettings.fieldsByKeysEnabled()) {
            urlBuilder.addQueryParameter("fieldsByKeys", String.valueOf(nodeSettings.fieldsByKeys()));
        }

        if (nodeSettings.failFastEnabled()) {
            urlBuilder.addQueryParameter("failFast", String.valueOf(nodeSettings.failFast()));
        }

        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body on GET, so the body passed to `method` is null.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The spec's interceptors go in before the logging network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // `BODY` level logs full headers and bodies at debug level; the Authorization header value
        // is redacted from that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is passed to the mapper below, so the requested format and the
        // parsed format stay in step.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // `isSuccessful` covers HTTP codes 200 to 299 only.
        if (response.isSuccessful()) {
            final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[]{responseTable};
            } else {
                return new PortObject[]{responseTable, inObjects[0]};
            }
        } else {
            // Builds e.g. "Encountered HTTP status 400: {...}" when the server returned a body, or
            // only the status when the body is empty.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message that asks the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here; invalid ones are reported when `configure` runs.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * Fixed to JSON and used both for the accept header and for the mapper's table and spec calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
