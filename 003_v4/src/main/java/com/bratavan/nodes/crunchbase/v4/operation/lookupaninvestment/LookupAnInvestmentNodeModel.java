/*
 * Runs one GET request for an investment entity and turns the response into a table. configure
 * validates the settings and reports the output specs. execute takes the server URL and
 * interceptors from the configuration port, builds the path and optional query parameters from the
 * settings, sends the request and hands the response to the chosen mapper. Settings reach the
 * shared nodeSettings instance through loadValidatedSettingsFrom before configure or execute reads
 * them.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaninvestment;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of LookupAnInvestment.
 * LookupAnInvestment
 *
 */
class LookupAnInvestmentNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnInvestmentNodeModel.class);

    /**
     * Single settings instance shared by every callback; loadValidatedSettingsFrom overwrites it
     * in place.
     */
    private final LookupAnInvestmentNodeSettings nodeSettings = new LookupAnInvestmentNodeSettings();


    /**
     * Constructor for the node model.
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected LookupAnInvestmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

	/**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	// With no input port the built-in DEFAULT configuration supplies the URL and interceptors.
    	ConfigPortObjectSpec configPortObjectSpec;
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}
        var serverUrl = configPortObjectSpec.getUrl();
		String path =  "/entities/investments/{entity_id}";
		// The id is encoded as one path segment, so for example an id "abc" gives
		// "/entities/investments/abc"; String.valueOf turns a null id into the text "null".
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// A query parameter is added only when its flag is set, and then even if the text is
		// empty.
		if (nodeSettings.fieldIdsEnabled()) {
			urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
		}
		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
		}
		var url = urlBuilder.build();
		// GET carries no body in OkHttp, so method() below is given null.
		RequestBody requestBody = null;

		var clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors are added first, and the logging interceptor is added
		// as a network interceptor, so it logs the request as actually sent.
		configPortObjectSpec.addInterceptors(clientBuilder);
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs headers too, so this header's value is replaced in the debug log.
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		var client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		var request = requestBuilder.build();
		var call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive; network errors surface as IOException and fail
		// the node.
		var response = call.execute();
		// Any non-2xx status fails the node, with the status code and any response body text in
		// the message.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper reads the response; the accept value is passed along so it matches what the
		// request asked for.
		var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Output order must match the port types in the factory: table first, then the unchanged
		// incoming configuration.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
    	// Any validation failure is replaced by one generic message, hiding which field is
    	// missing.
    	try {
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
		// The spec comes from the same mapper execute uses, so the two outputs agree.
		var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    	if (getNrInPorts() == 0) {
    		return new PortObjectSpec[] { responseSpec };
    	} else {
    		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
        // lazy validation in configure()
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads with defaults for absent keys; checks happen later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // no internals
    }

	/**
	 * The one media type used for both the accept header and the mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
