/*
 * Performs a single HTTP GET and turns the response into a table. execute takes the server URL and
 * interceptors from the configuration spec on input 0, or from ConfigPortObjectSpec.DEFAULT when
 * the node has no input ports. It encodes the entity and card ids into the path and appends each
 * optional query parameter only when its enabled flag is set. A non-success status raises an
 * IOException. Otherwise the selected response mapper converts the body into a table, which is
 * returned together with the unchanged input configuration. configure only validates the settings
 * and asks the mapper for the table spec, without contacting the server.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupdegreessinglecard;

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
 * This is the model implementation of LookupDegreesSingleCard.
 *
 */
class LookupDegreesSingleCardNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupDegreesSingleCardNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom. Both configure and execute read from it.
     */
    private final LookupDegreesSingleCardNodeSettings nodeSettings = new LookupDegreesSingleCardNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected LookupDegreesSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Get shared configuration
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports, the default configuration is used and only the table is output. The
        // output arrays in configure and execute follow the same rule.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Create URL
        final String serverUrl = configPortObjectSpec.getUrl();
        // Fills the path template with the encoded ids. String.valueOf turns a null id into the
        // text "null" instead of throwing. With entity "e1" and card "c1", the path becomes
        // /entities/degrees/e1/cards/c1, appended directly to the server URL.
        String path = "/entities/degrees/{entity_id}/cards/{card_id}";
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each query parameter is added only when its flag is set, and addQueryParameter encodes
        // the value. For example, with only the limit enabled at 100, the query is limit=100.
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

        // Create request
        final RequestBody requestBody = null;

        // Create client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the shared configuration add its interceptors to the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // Logs full request and response bodies at debug level. The value of the X-cb-user-key
        // header is redacted in these logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Create request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Uses the same content type that is later passed to the mapper, so the requested format
        // matches what the mapper parses.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // Call endpoint
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives.
        final Response response = call.execute();
        // Any non-2xx status fails the node. The message is the status code plus the body when the
        // body is non-empty, for example "Encountered HTTP status 404: ..."; with an empty body it
        // is just "Encountered HTTP status 404".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Create response table
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Return all outputs
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // Forwards the input configuration object unchanged to output 1.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced with a generic "please configure" message, and the
        // original message is discarded.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // Derives the output spec from the mapper and the content type alone, so downstream nodes
        // get a spec before anything runs.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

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
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        /* nothing to do */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        /* nothing to do */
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
        /* input is used as is */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are taken as they are, because validateSettings checks nothing. Validation
        // happens later, in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The only content type this node requests and maps.
     */
    private String getResponseType() {
        return "application/json";
    }

}
