/*
 * Sends one HTTP GET for a funding-round entity and turns the JSON reply into a KNIME table. The
 * server URL and extra client interceptors come from the config-port spec, or from
 * `ConfigPortObjectSpec.DEFAULT` when there is no input port. The entity id fills the path, and
 * `field_ids` and `card_ids` are added as query parameters only when enabled. `configure` first
 * checks the settings and derives the output spec from the chosen `ResponseMapper`. `execute` then
 * calls the server and hands the response to that same mapper, and the incoming config object is
 * passed through as a second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafundinground;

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

class LookupAFundingRoundNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAFundingRoundNodeModel.class);

    /**
     * Filled only by `loadValidatedSettingsFrom` and written back by `saveSettingsTo`. Both
     * `configure` and `execute` read from this object.
     */
    private final LookupAFundingRoundNodeSettings nodeSettings = new LookupAFundingRoundNodeSettings();

    protected LookupAFundingRoundNodeModel(
            final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // configuration
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no spec to read, so the built-in default connection settings
        // are used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // path
        String path = "/entities/funding_rounds/{entity_id}";
        // `String.valueOf` turns a null id into the text "null", but `configure` rejects a null or
        // empty id before execution is reached.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));

        // query params
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if(nodeSettings.fieldIdsEnabled()) {
            // `addQueryParameter` percent-encodes the value, so a comma-separated list such as
            // "a,b" is sent as a single parameter.
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        if(nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        final HttpUrl url = urlBuilder.build();

        // request body
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The spec adds its own interceptors before the logging interceptor below is registered.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs request and response headers and bodies through `LOGGER.debug`.
        // `redactHeader` masks the value of the "X-cb-user-key" header in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // rest method
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is sent as the accept header and later given to the mapper, so both
        // agree on JSON.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        // rest call
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A synchronous call that blocks this thread until the response headers arrive or the call
        // fails with an `IOException`.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. For example, a 404 with body `{"error":"x"}`
        // becomes "Encountered HTTP status 404: {"error":"x"}", and an empty body leaves just the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper reads the response body and builds the table. It is the same mapper
        // that produced the spec in `configure`, so the columns match.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The incoming config object is forwarded unchanged, so downstream nodes can reuse the
            // same connection settings.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is reported with the single generic message below, so a node
            // that was never configured shows no detail about which value is missing.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output columns are known before any request is made, because they depend only on the
        // chosen mapper and the fixed response type.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { /* nop */ }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do
    }

    /**
     * The one place the JSON media type is defined, used for the accept header, the mapper's spec
     * and its table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
