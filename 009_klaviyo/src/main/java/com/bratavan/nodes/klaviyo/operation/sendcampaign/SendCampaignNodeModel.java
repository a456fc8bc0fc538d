/*
 * Triggers a campaign send job with one POST and maps the reply to an output table. execute
 * resolves the connection spec from the first input port, or from the default spec when no port
 * exists. It appends a fixed path to the spec's base URL and sends the body setting and revision
 * header through an OkHttp client that has the spec's interceptors plus a redacting debug logger.
 * Non-2xx statuses raise an IOException; otherwise the chosen mapper builds the table. configure
 * checks the settings and declares outputs in the same order that execute returns them.
 */
package com.bratavan.nodes.klaviyo.operation.sendcampaign;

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
 * This is the model implementation of SendCampaign.
 *
 */
class SendCampaignNodeModel extends WebUINodeModel<SendCampaignNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(SendCampaignNodeModel.class);

    /**
    * Constructor for the node model.
    */
    protected SendCampaignNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, SendCampaignNodeSettings.class);
    }

    /**
     * Used with explicit port types; an empty inPorts makes the node run against the default spec
     * and emit a single output.
     */
    protected SendCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    	super(inPorts, outPorts, SendCampaignNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final SendCampaignNodeSettings modelSettings)
            throws Exception {

    	final ConfigPortObjectSpec configPortObjectSpec;
    	// No input port means no upstream spec, so the default spec provides the base URL and
    	// interceptors.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
        	// The first input's spec must be a ConfigPortObjectSpec, or this cast throws
        	// ClassCastException.
        	configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
    	}
        var serverUrl = configPortObjectSpec.getUrl();

    	// Joined by plain concatenation: a base URL with a trailing slash yields a double slash
    	// before api, and an unparseable result makes HttpUrl.parse return null so newBuilder
    	// throws.
    	var path = "/api/campaign-send-jobs";

        // Build URL
        var urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();

        var url = urlBuilder.build();

        // The body setting is sent as JSON. POST requires a non-null body in OkHttp, so an empty
        // byte array with no content type is used when it is null.
        var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // Build client
        var clientBuilder = new OkHttpClient().newBuilder();
        // Added before build, so each request from this client runs through the spec's
        // interceptors.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // BODY level writes both request and response headers and bodies to the debug log, with
        // the Authorization value masked.
        var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs what is actually sent, including headers added by
        // application interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();

        // Build request
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // A null revision would go out as the text null, but configure's validation has already
        // rejected null and empty values.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();

        // Execute request
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until headers are received; network errors throw here and fail the node.
        var response = call.execute();

        // Any status outside 200 to 299 fails the node; a 400 with body X gives the message
        // "Encountered HTTP status 400: X".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Build output table
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Must line up with configure: the table comes first, then the unchanged input object when
        // there is an input port.
        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final SendCampaignNodeSettings modelSettings) throws InvalidSettingsException {
    	// Validation runs first, so bad settings stop the node before any output spec is built.
    	modelSettings.validateSettings();

    	// Throws NoSuchElementException if resultFormat names no known mapper.
    	var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
