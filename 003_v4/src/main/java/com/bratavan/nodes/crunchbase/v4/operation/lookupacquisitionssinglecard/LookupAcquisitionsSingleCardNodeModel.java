/*
 * Runs a single GET request and turns the response into a data table. execute takes the server URL
 * from the input config spec and builds the path from the encoded entity and card ids. It appends
 * only the enabled query parameters and builds an HTTP client with the spec's interceptors plus
 * debug logging. The selected response mapper converts the JSON response. configure validates the
 * settings and predicts the table spec through the same mapper. The settings object is filled by
 * loadValidatedSettingsFrom and read by both configure and execute.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacquisitionssinglecard;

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
 * This is the model implementation of LookupAcquisitionsSingleCardNode.
 * 
 * Get an acquisition card, looked up by <strong>entity id</strong> and <strong>card id</strong>.
 *
 */
class LookupAcquisitionsSingleCardNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAcquisitionsSingleCardNodeModel.class);

	/**
	 * Holds the current configuration. It is replaced on every loadValidatedSettingsFrom and
	 * written out by saveSettingsTo.
	 */
	private final LookupAcquisitionsSingleCardNodeSettings nodeSettings = new LookupAcquisitionsSingleCardNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected LookupAcquisitionsSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// variable in path
		String path = "/entities/acquisitions/{entity_id}/cards/{card_id}";
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the DEFAULT spec supplies the URL and interceptors; otherwise the
		// first input's spec does.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		// The server URL is used as a plain prefix, and the path is appended to it by string
		// concatenation.
		String serverUrl = configPortObjectSpec.getUrl();
		// construct URL & request
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// query parameters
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
		// send request
		RequestBody requestBody = null;
		OkHttpClient client;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The spec's interceptors are added first. The logger is a network interceptor, so it
		// records the request as sent, after any application interceptors have run.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// BODY level logs headers and bodies at debug; redactHeader masks the X-cb-user-key header
		// value in that log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp requires a null body for GET and throws if one is given.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This is a blocking call. Network failures throw an IOException out of execute, which
		// fails the node.
		Response response = call.execute();
		// Any non-2xx status fails the node. For example, a 404 with body "{}" gives "Encountered
		// HTTP status 404: {}", and an empty body gives only the status part.
		if (!response.isSuccessful()) {
		    String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
		    if (bodyString != null && !bodyString.isEmpty()) {
		        message += ": " + bodyString;
		    }
		    throw new IOException(message);
		}
		// create RDT
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input config object is forwarded unchanged, so downstream nodes can reuse the
			// same connection settings.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
    	try {
    		// Any validation error is replaced by one generic message, and the original message is
    		// dropped.
    		nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// getSpec uses the same response type as execute, so the predicted spec matches the table
		// execute later builds.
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
	protected void loadInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// All persistence goes through the settings object; the model adds nothing of its own.
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {
	}

    /**
     * {@inheritDoc}
     */
    @Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		// Replaces the whole configuration that configure and execute read.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	private String getResponseType() {
		// A fixed JSON type shared by the accept header, getTable and getSpec.
		return "application/json";
	}

}
