/*
 * Fetches an ingredient image from a recipe web API and turns the HTTP response into a KNIME
 * table. The server URL and any request interceptors come from the incoming config port spec. The
 * request is a GET to the recipe's ingredientWidget.png path, with an optional measure query
 * parameter, sent through OkHttp with debug logging. A successful response goes to the
 * ResponseMapper picked in the settings, and the config object is passed through as the second
 * output. configure checks the settings and derives the output spec from the same mapper without
 * any network call.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsbyidimage;

import com.bratavan.nodes.spoonacular.Utils;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of IngredientsByIDImage.
 */
class IngredientsByIDImageNodeModel extends NodeModel {

	/** Logger. */
	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(IngredientsByIDImageNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom before configure and execute read it.
	 */
	private final IngredientsByIDImageNodeSettings nodeSettings;
	
    /**
     * Constructor for the node model.
	 * @param inPorts the input port types
	 * @param outPorts the output port types
     */
	protected IngredientsByIDImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new IngredientsByIDImageNodeSettings();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
			throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config is used, and only the table is returned further
		// down.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/recipes/{id}/ingredientWidget.png";

		// create path and map variables
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The measure parameter is sent only when enabled; with metric selected the URL gains
		// ?measure=metric.
		if (nodeSettings.measureEnabled()) {
			urlBuilder.addQueryParameter("measure", String.valueOf(nodeSettings.measure()));
		}

		HttpUrl url = urlBuilder.build();

		// A GET request must have a null body in OkHttp, which rejects GET requests that carry
		// one.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Lets the config port add its own interceptors to the client before the logging
		// interceptor is added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		// BODY level sends full request and response bodies to the debug log; the x-api-key header
		// value is redacted from those logs.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper both use getResponseType, so the format requested and
		// the format parsed stay the same.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// A blocking call on the execution thread; it returns once the response headers arrive.
		Response response = call.execute();
		// Any non-2xx status fails the node with an IOException that includes the status code and,
		// when present, the response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper reads the response and builds the output table in the execution context.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The input config object is forwarded unchanged so downstream nodes can reuse it.
		return new PortObject[] { responseTable, inObjects[0] };
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Replaces the specific validation message with a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		// The spec comes from the mapper alone, so downstream nodes can be configured without
		// sending a request.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
        return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

	/** {@inheritDoc} */
	@Override
	protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

	}

	/** {@inheritDoc} */
	@Override
	protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

	}

	/** {@inheritDoc} */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// All persisted state lives in nodeSettings; no extra internals are saved.
		nodeSettings.saveSettingsTo(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {

	}

	/** {@inheritDoc} */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		// Overwrites nodeSettings in place, and the next configure or execute reads these values.
		nodeSettings.loadSettingsFrom(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void reset() {

	}

	/**
	 * Fixed media type, used for both the accept header and the response mapping.
	 */
	private String getResponseType() {
		return "image/png";
	}
	
}
