/*
 * Sends a single POST to the data-privacy deletion jobs endpoint and turns the response into a
 * KNIME table. execute takes the connection spec from the first input port, or a default spec when
 * the node has no input port. It builds the URL from that spec's base URL, sends the body setting
 * with a revision header through an OkHttp client that carries the spec's interceptors and a debug
 * logger, and fails on any non-2xx status. configure validates the settings and reports the same
 * port layout that execute returns.
 */
package com.bratavan.nodes.klaviyo.operation.requestprofiledeletion;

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
 * This is the model implementation of RequestProfileDeletion.
 *
 */
class RequestProfileDeletionNodeModel extends WebUINodeModel<RequestProfileDeletionNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RequestProfileDeletionNodeModel.class);

    /**
    * Constructor for the node model.
    */
    protected RequestProfileDeletionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RequestProfileDeletionNodeSettings.class);
    }

    /**
     * Takes port types directly; when inPorts is empty, execute and configure fall back to
     * ConfigPortObjectSpec.DEFAULT and produce only the response table.
     */
    protected RequestProfileDeletionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    	super(inPorts, outPorts, RequestProfileDeletionNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final RequestProfileDeletionNodeSettings modelSettings)
            throws Exception {

    	final ConfigPortObjectSpec configPortObjectSpec;
    	// With no input port there is no upstream spec to read, so the default spec supplies both
    	// the base URL and the interceptors.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
        	// The cast requires the first input's spec to be a ConfigPortObjectSpec; any other
        	// spec type throws ClassCastException here.
        	configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
    	}
        var serverUrl = configPortObjectSpec.getUrl();

    	// The path is joined by plain concatenation, so a base URL ending in a slash gives two
    	// slashes before api; a string HttpUrl.parse cannot read makes it return null, and
    	// newBuilder then throws.
    	var path = "/api/data-privacy-deletion-jobs";

        // Build URL
        var urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();

        var url = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp rejects POST with a null body, so an empty byte
        // array with no media type is sent when it is null.
        var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // Build client
        var clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors go on the builder before build, so every call made by this
        // client passes through them.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, headers and bodies of both request and response go to the node's debug
        // log; the Authorization value is redacted there.
        var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as sent, after application interceptors
        // have run, so headers they add are logged too.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();

        // Build request
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // String.valueOf would send the text null for a null revision, but configure has already
        // rejected null or empty values.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();

        // Execute request
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; a connection failure throws here and fails the
        // node.
        var response = call.execute();

        // isSuccessful covers 200 to 299; a 404 with body X, for example, becomes the IOException
        // message "Encountered HTTP status 404: X".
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

        // The order must match configure: the table comes first, then the input object is passed
        // on unchanged.
        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final RequestProfileDeletionNodeSettings modelSettings) throws InvalidSettingsException {
    	// Runs before any spec is built, so a missing revision or result format stops
    	// configuration.
    	modelSettings.validateSettings();

    	// getResponseMapper throws NoSuchElementException when resultFormat matches no mapper
    	// identifier.
    	var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
