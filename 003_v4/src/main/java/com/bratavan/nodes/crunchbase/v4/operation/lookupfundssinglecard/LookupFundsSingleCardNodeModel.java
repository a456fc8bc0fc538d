/*
 * Runs the lookup as one HTTP GET request. The URL joins the server URL from the incoming config
 * spec with the encoded entity and card ids and any enabled query parameters. The request goes
 * through OkHttp with the config spec's interceptors plus a body-logging one, and a successful
 * JSON response becomes a table through the selected ResponseMapper. configure validates the
 * settings and takes the table spec from the same mapper. Settings live in one
 * LookupFundsSingleCardNodeSettings instance filled by loadValidatedSettingsFrom, and the config
 * port object is passed through as the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundssinglecard;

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

/**
 * This is the model implementation of Crunchbase.
 */
class LookupFundsSingleCardNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupFundsSingleCardNodeModel.class);

    /**
     * Filled only by loadValidatedSettingsFrom; validateSettings below checks nothing, so checks
     * happen in configure.
     */
    private final LookupFundsSingleCardNodeSettings nodeSettings = new LookupFundsSingleCardNodeSettings();

    protected LookupFundsSingleCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config is used. The factory always creates one input
        // port, so there the spec comes from the incoming object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/entities/funds/{entity_id}/cards/{card_id}";
        // Each id goes through Utils.encodeUrlPathComponent before replacing its placeholder.
        // String.valueOf turns a null id into the text "null" instead of failing.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        // Server URL and path are joined as plain strings. The query parameters added below are
        // encoded by OkHttp's addQueryParameter.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional parameter is added only when enabled; for example, with limit enabled and
        // set to 50, "limit=50" is appended.
        if (nodeSettings.cardFieldIdsEnabled()) {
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
        // Null because OkHttp rejects a GET request that has a body.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec go on first; the logging interceptor is then added as
        // a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps the user key header value out of the debug log, although the log includes the
        // whole body.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // A non-2xx status fails the node; for example, a 404 with a JSON error body gives
        // "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e) {
            // The original validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the same mapper and response type that execute uses, so the
        // two match.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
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
        // no state
    }
    private String getResponseType(){
        return "application/json";
    }
}
