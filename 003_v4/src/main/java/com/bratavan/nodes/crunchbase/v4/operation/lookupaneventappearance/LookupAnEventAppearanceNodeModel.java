/*
 * Builds the request URL from three parts: the server URL in the incoming config spec, the encoded
 * entity id as a path segment, and optional field_ids and card_ids query parameters. It sends the
 * request with OkHttp and hands the response to the mapper chosen by the result format. KNIME
 * calls configure first, which checks the settings and returns the mapper's table spec. execute
 * then makes the call and returns the table plus the unchanged config object. Settings reach the
 * model only through loadValidatedSettingsFrom, which fills the nodeSettings object that both
 * configure and execute read.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaneventappearance;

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
 * Sends a GET request for the event appearances of the configured entity and maps the
 * response to a table, using the settings from {@link LookupAnEventAppearanceNodeSettings}.
 */
class LookupAnEventAppearanceNodeModel extends NodeModel {

    /**
     * Receives the HTTP log lines, including bodies, at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnEventAppearanceNodeModel.class);

    private final LookupAnEventAppearanceNodeSettings nodeSettings;

    protected LookupAnEventAppearanceNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new LookupAnEventAppearanceNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the model falls back to ConfigPortObjectSpec.DEFAULT and returns only
        // the table. The factory creates one input port, so the spec normally comes from the input
        // object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/entities/event_appearances/{entity_id}";
        // String.valueOf turns a null id into the text "null", though configure rejects a null or
        // empty id first. For example, the id "abc" gives "/entities/event_appearances/abc" when
        // encoding changes nothing.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));

        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a bad
        // server URL ends in a NullPointerException here.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each query parameter is sent only while its flag is on. addQueryParameter encodes the
        // value, and null text is sent as "null".
        if (nodeSettings.fieldIdsEnabled()) {
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body on GET, so the body has to stay null.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors before the logging interceptor is added as a
        // network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level the logger writes headers as well as bodies, so the value of this header
        // is redacted from the log.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // This is the same media type that getTable and getSpec receive, so the request and the
        // mapping agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // On a non-2xx status the body text is appended to the message. For example, a 404 with
        // body "not found" gives "Encountered HTTP status 404: not found"; an empty body leaves
        // only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper that reads the response is the one the result format names, the same one
        // configure used for the spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }

        // The input config object is passed on unchanged as the second output, matching the port
        // order set in the factory.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the message does not say
        // which field is missing.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec order mirrors what execute returns, so the declared outputs and the produced
        // outputs agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    private String getResponseType() {
        return "application/json";
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do here
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do here
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Because nothing is checked here, bad values are only caught when configure calls
     * validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do here – config is applied on loadValidatedSettingsFrom().
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No state is kept between runs, so there is nothing to clear.
     */
    @Override
    protected void reset() {
        // Nothing to do here
    }

}
