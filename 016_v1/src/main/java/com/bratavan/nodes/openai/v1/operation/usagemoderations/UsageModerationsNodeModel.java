/*
 * Runs a GET request for organization moderation usage and turns the JSON reply into a KNIME
 * table. The server URL and HTTP interceptors come from a ConfigPortObjectSpec, taken from input
 * port 0 when the node has one and from DEFAULT otherwise. Query parameters come from the stored
 * settings: start_time is always sent, and every other parameter only when its enable flag is set.
 * A reply outside the success range raises an IOException carrying the status and body. When an
 * input port exists, configure and execute also pass its spec or object through as a second
 * output.
 */
package com.bratavan.nodes.openai.v1.operation.usagemoderations;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class UsageModerationsNodeModel extends NodeModel {

    /**
     * Request and response lines from the logging interceptor go to this logger at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageModerationsNodeModel.class);

    private final UsageModerationsNodeSettings nodeSettings = new UsageModerationsNodeSettings();

    /**
     * The port types given here decide the getNrInPorts branches below: with zero inputs there is
     * one output, otherwise there are two.
     */
    protected UsageModerationsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in DEFAULT configuration supplies the server URL and
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // This cast expects whatever is connected to port 0 to carry a ConfigPortObjectSpec.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build URL

        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/organization/usage/moderations";
        // No separator is inserted, so for a base ending in /v1 the request goes to
        // /v1/organization/usage/moderations; a base that ends in a slash would produce a doubled
        // slash.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // start_time has no enable flag and goes into every request.
        urlBuilder.addQueryParameter("start_time", String.valueOf(nodeSettings.startTime()));
        if (nodeSettings.endTimeEnabled()) {
            urlBuilder.addQueryParameter("end_time", String.valueOf(nodeSettings.endTime()));
        }
        if (nodeSettings.bucketWidthEnabled()) {
            urlBuilder.addQueryParameter("bucket_width", String.valueOf(nodeSettings.bucketWidth()));
        }
        if (nodeSettings.projectIdsEnabled()) {
            // Each element becomes its own repeated parameter. For example, ids ["a","b"] give
            // project_ids=a&project_ids=b, and an empty array adds nothing even when the flag is
            // set.
            Arrays.stream(nodeSettings.projectIds()).forEach(v -> urlBuilder.addQueryParameter("project_ids", v));
        }
        if (nodeSettings.userIdsEnabled()) {
            Arrays.stream(nodeSettings.userIds()).forEach(v -> urlBuilder.addQueryParameter("user_ids", v));
        }
        if (nodeSettings.apiKeyIdsEnabled()) {
            Arrays.stream(nodeSettings.apiKeyIds()).forEach(v -> urlBuilder.addQueryParameter("api_key_ids", v));
        }
        if (nodeSettings.modelsEnabled()) {
            Arrays.stream(nodeSettings.models()).forEach(v -> urlBuilder.addQueryParameter("models", v));
        }
        if (nodeSettings.groupByEnabled()) {
            Arrays.stream(nodeSettings.groupBy()).forEach(v -> urlBuilder.addQueryParameter("group_by", v));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.pageEnabled()) {
            urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
        }
        final var url = urlBuilder.build();

        // build request method

        final String method = "GET";

        // OkHttp rejects a body on GET, so the body must stay null for this method.
        final RequestBody requestBody = null;

        // configure OkHttp request

        final var clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added as application interceptors. The logging
        // interceptor is a network interceptor, so it runs after them and logs the request as it
        // actually goes out.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and full payloads, but only at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method(method, requestBody);
        // The accept header uses the same media type that is later passed to the response mapper,
        // so the mapper receives the format it was built for.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call is synchronous: this thread blocks until the response arrives or OkHttp reports
        // a failure.
        final Response response = call.execute();

        // isSuccessful covers codes 200 to 299. A 401 with a JSON error body, for example, becomes
        // "Encountered HTTP status 401: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The mapper chosen in the dialog reads the successful response and builds the output
        // table from it.
        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches configure: the table first, then the untouched input object
        // when there is one.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced with one generic message, so the original detail does
        // not reach the user here.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the same mapper and media type as in execute, which keeps
        // configure and execute in agreement.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * There is no internal state to restore; every execute starts from the stored settings alone.
     */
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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * This single media type feeds the accept header, the mapper's table and the mapper's spec.
     */
    private String getResponseType() {
        return "application/json";
    }

}
