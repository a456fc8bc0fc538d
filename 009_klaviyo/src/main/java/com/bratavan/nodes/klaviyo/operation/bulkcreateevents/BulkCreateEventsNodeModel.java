/*
 * Sends one POST to the bulk event creation jobs endpoint and turns the reply into a KNIME table.
 * execute takes the server URL from the optional connection input, or from a default spec when the
 * node has no input. It builds an OkHttp client from that input's interceptors plus a debug
 * logger, adds the JSON body and revision header from the settings, and passes a successful
 * response to the mapper chosen in the settings. configure checks the settings and derives the
 * output specs without contacting the server. With an input port, that input is passed through
 * unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreateevents;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of Bulk Create Events.
 *
 */
@SuppressWarnings({"restriction", "nls", "serial"})
class BulkCreateEventsNodeModel extends WebUINodeModel<BulkCreateEventsNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkCreateEventsNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected BulkCreateEventsNodeModel(final WebUINodeConfiguration config) {
        super(config, BulkCreateEventsNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */    
    protected BulkCreateEventsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, BulkCreateEventsNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final BulkCreateEventsNodeSettings modelSettings) throws Exception {

        // With zero input ports the node uses the default connection spec; otherwise the first
        // input's spec must be a ConfigPortObjectSpec, or the cast throws ClassCastException.
        final ConfigPortObjectSpec configPortObjectSpec =
                (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final var serverUrl = configPortObjectSpec.getUrl(); // NOSONAR
        final var path = "/api/event-bulk-create-jobs"; // NOSONAR
        // The fixed path is joined to the server URL by string concatenation before parsing, so
        // the spec's URL supplies the scheme, host and any base path.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder(); // NOSONAR

        var url = urlBuilder.build(); // NOSONAR
        // The body setting is sent as JSON. Without one, OkHttp still rejects a POST without a body,
        // so an empty body with no media type is sent.
        var body = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // Prepare HTTP client
        final var clientBuilder = new OkHttpClient().newBuilder(); // NOSONAR
        // The connection spec's interceptors are registered before the logger, and the client is
        // built only after both are in place.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and full request and response bodies; the Authorization header
        // is masked so credentials stay out of the log. As a network interceptor it sees the
        // request as sent, after application interceptors have run.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build(); // NOSONAR

        // Create HTTP request
        var requestBuilder = new Request.Builder(); // NOSONAR
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", body); // NOSONAR
        // configure's validateSettings rejects a null or empty revision, so this header carries
        // the configured value.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build(); // NOSONAR

        // Fire request and evaluate response
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // isSuccessful covers codes 200 to 299; any other code fails the node, e.g. a 400 reply
        // with body {"errors":[]} raises "Encountered HTTP status 400: {"errors":[]}".
        if (!response.isSuccessful()) {
            String errorMsg = "Encountered HTTP status " + response.code();
            var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                errorMsg += ": " + errorBody;
            }
            throw new IOException(errorMsg);
        }

        // Map response body to output table
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Return table as node output
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        // The input object goes out unchanged as the second output, in the same order as the specs
        // from configure.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final BulkCreateEventsNodeSettings modelSettings)
            throws InvalidSettingsException {

        modelSettings.validateSettings();

        // Uses the same mapper and response type as execute, so both derive the table layout from
        // one source.
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
