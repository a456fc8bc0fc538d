/*
 * Sends one GET request and turns its response into a table. The server URL comes from the
 * incoming config spec. Entity id and card id fill a fixed path, and each optional query parameter
 * is appended only when its flag is set. The accept header is JSON, and the mapper chosen in the
 * settings reads the response. configure validates the settings and asks that same mapper for the
 * output spec, so predicted and produced columns agree. The incoming config object is passed
 * through unchanged as the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundingroundssinglecard;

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
 * This is the model implementation of LookupFundingRoundsSingleCard.
 */
class LookupFundingRoundsSingleCardNodeModel extends NodeModel {

	/**
	 * Receives the HTTP log lines at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupFundingRoundsSingleCardNodeModel.class);
	private final LookupFundingRoundsSingleCardNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected LookupFundingRoundsSingleCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);

		nodeSettings = new LookupFundingRoundsSingleCardNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default config is used. Otherwise the URL and
		// interceptors come from the first input's spec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/entities/funding_rounds/{entity_id}/cards/{card_id}";
		// Each id is run through Utils.encodeUrlPathComponent before it replaces its placeholder
		// in the path.
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
		// The path is appended straight to the configured server URL. HttpUrl.parse returns null
		// for a string it cannot parse.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// A disabled parameter is left out entirely rather than sent empty. For example, with only
		// limit enabled and set to 50, the query becomes limit=50. addQueryParameter encodes each
		// value.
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
		
		HttpUrl url = urlBuilder.build();

		// OkHttp refuses a body on GET, so the body is null.
		RequestBody requestBody = null;

    	OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	// The config spec adds its own interceptors to the client first. Logging is added as a
    	// network interceptor at BODY level, which logs headers and full bodies; redactHeader
    	// masks the X-cb-user-key value in those logs.
    	configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocks until the server answers; network failures surface as exceptions from this call.
		Response response = call.execute();
		// For a non-2xx status, the code plus any body text becomes the failure message, for
		// example "Encountered HTTP status 404: " followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			
			throw new IOException(message);
		}

		// The mapper chosen in the settings converts the successful response into the output
		// table, given the same content type that was sent in the accept header.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The length of the output array follows the port count: one input gives the table plus
		// the unchanged config object.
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
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the node reports itself
		// unconfigured until valid settings are loaded.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The output spec comes from the same mapper and content type that execute uses, so the
		// columns known before running match those produced.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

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
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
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
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// No checks run in validateSettings above, so settings are loaded here without prior
		// validation.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

    /**
     * The single content type shared by the accept header, getTable and getSpec; changing it here
     * changes all three together.
     */
    private String getResponseType() {
        return "application/json";
    }
	
}
