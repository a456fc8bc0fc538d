/*
 * Runs one GET request for a single card of one organization entity and turns the JSON reply into
 * a KNIME table. The server URL and any extra client interceptors come from the config port spec,
 * or from ConfigPortObjectSpec.DEFAULT when the node has no input port. The two path ids are
 * substituted into the path, and each optional query parameter is appended only when its enabled
 * flag is set. A non-2xx reply aborts with an IOException. A successful reply goes to the response
 * mapper chosen in settings, the same mapper configure uses for the output spec.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuporganizationssinglecard;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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

class LookupOrganizationsSingleCardNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupOrganizationsSingleCardNodeModel.class);

    /**
     * Single settings instance shared by configure, execute and the save/load hooks, so execute
     * sees whatever was last loaded through loadValidatedSettingsFrom.
     */
    private final LookupOrganizationsSingleCardNodeSettings nodeSettings = new LookupOrganizationsSingleCardNodeSettings();

    protected LookupOrganizationsSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // The choice here must match the output arrays built at the end: with no input port there
        // is only the table output, otherwise the incoming config is passed through as a second
        // output.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        // create url with path parameters
        String path = "/entities/organizations/{entity_id}/cards/{card_id}";
        // Each id is run through Utils.encodeUrlPathComponent before substitution. String.valueOf
        // turns a null id into the text "null" rather than failing.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        // The server URL is concatenated unchanged in front of the path, so any base path it
        // carries is kept before "/entities/...".
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // evaluate optional query parameters
        if (nodeSettings.cardFieldIdsEnabled()) {
            // A disabled parameter is left out of the URL entirely rather than sent empty.
            // OkHttp's addQueryParameter percent-encodes the value.
            urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
        }
        if (nodeSettings.afterIdEnabled()) {
            urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
        }
        if (nodeSettings.beforeIdEnabled()) {
            urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
        }
        if (nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        final HttpUrl url = urlBuilder.build();

        // create request body
        final RequestBody requestBody;
        {
            // GET carries no body; OkHttp's Request.Builder.method rejects a non-null body for
            // GET.
            requestBody = null;
        }

        // create request
        final OkHttpClient client;
        {
            final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            // The config spec adds its interceptors to the builder before the logging interceptor
            // is registered.
            configPortObjectSpec.addInterceptors(clientBuilder);

            // Logs full requests and responses, bodies included, at debug level. As a network
            // interceptor it sees the headers actually sent, and the value of the named header is
            // redacted in that log.
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.redactHeader("X-cb-user-key");
            clientBuilder.addNetworkInterceptor(loggingInterceptor);

            client = clientBuilder.build();
        }
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same type the mapper later parses, so request and parsing
        // stay in step.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // sending request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // valid http status code?
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // parse response
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());
        // Output order is fixed: table first, then the unchanged input config object.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the original detail
            // does not reach the user.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output spec is known before execution because it depends only on the selected mapper
        // and the fixed response type.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Because this check is empty, loadValidatedSettingsFrom receives settings that have not been
     * checked first.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * One fixed type feeds the accept header, the spec in configure and the parsing in execute.
     */
    private String getResponseType() {
        return "application/json";
    }
}
