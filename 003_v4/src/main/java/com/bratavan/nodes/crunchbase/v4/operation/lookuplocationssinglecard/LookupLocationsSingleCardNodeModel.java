/*
 * Runs a single GET request that looks up one card of a location entity and turns the JSON
 * response into a table. configure validates the settings and returns the table spec computed by
 * the chosen response mapper, without any network access. execute takes the server URL and HTTP
 * interceptors from the incoming config spec, or from a default spec when there is no input port.
 * It then builds the path and query from the settings, sends the request and maps the body. The
 * settings object is filled by loadValidatedSettingsFrom and read by configure and execute.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuplocationssinglecard;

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

class LookupLocationsSingleCardNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupLocationsSingleCardNodeModel.class);

    /**
     * Written by loadValidatedSettingsFrom and read by configure and execute, so it always
     * reflects the most recently loaded settings.
     */
    private final LookupLocationsSingleCardNodeSettings nodeSettings;

    protected LookupLocationsSingleCardNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {

        super(inPortTypes, outPortTypes);

        nodeSettings = new LookupLocationsSingleCardNodeSettings();
    }


    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // No internals.
    }


    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // No internals.
    }


    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a built-in default spec supplies the server URL. Otherwise it comes
        // from the connected config object.
        if( getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/entities/locations/{entity_id}/cards/{card_id}";
        // Each id is encoded before being substituted into the path. For example, entity "x" and
        // card "y" give "/entities/locations/x/cards/y". A null id becomes the text "null" through
        // String.valueOf.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        // HttpUrl.parse returns null for a string that is not a well-formed http or https URL, in
        // which case newBuilder throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Query parameters are added only for options whose flag is set, and OkHttp encodes each
        // value. For example, only limit enabled at 50 yields "?limit=50".
        if(nodeSettings.cardFieldIdsEnabled()) {
            urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
        }
        if(nodeSettings.afterIdEnabled()) {
            urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
        }
        if(nodeSettings.beforeIdEnabled()) {
            urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
        }
        if(nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
        }
        if(nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body for GET, so the body passed to method must be null.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Registered as a network interceptor, so it logs the request as it goes over the wire. At
        // BODY level this covers headers and bodies, sent to the debug log with the user key
        // header value masked.
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Request.
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same type string is later given to the mapper, so the accepted format and the
        // parsing format always agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status aborts execution. A 404 with a JSON body, for example, becomes
        // "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the response body and builds the table that the first output port
        // carries.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Create mapped output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config object is forwarded unchanged, so downstream nodes can reuse the
            // same server settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the node reports that it
        // still needs configuring instead of naming the failed check.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec depends only on the chosen mapper and the response type, which lets it be
        // computed without sending a request.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }


    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }


    /**
     * No checks run here; incomplete settings are caught later by configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

        // No validation.
    }


    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

        nodeSettings.loadSettingsFrom(settings);
    }


    @Override
    protected void reset() {

        // Nothing to reset.
    }


    /**
     * Used both as the accept header and as the format the mapper parses.
     */
    private String getResponseType() {

        return "application/json";
    }

}
