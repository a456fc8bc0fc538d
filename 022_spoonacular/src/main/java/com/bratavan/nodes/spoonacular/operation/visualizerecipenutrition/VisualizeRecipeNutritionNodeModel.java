/*
 * Runs the node by sending one POST request to the nutrition visualization path and turning the
 * reply into a table. Before execution, configure checks the stored settings and asks the selected
 * response mapper for the output table spec. execute then reads the server URL and client
 * interceptors from the input configuration spec, adds the optional language parameter and
 * headers, sends the call, and passes a successful response to that same mapper. The incoming
 * configuration object is passed through unchanged as the second output. Settings reach the shared
 * nodeSettings only through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutrition;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class VisualizeRecipeNutritionNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeRecipeNutritionNodeModel.class);

	private final VisualizeRecipeNutritionNodeSettings nodeSettings = new VisualizeRecipeNutritionNodeSettings();

	protected VisualizeRecipeNutritionNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// With no input port, the built-in default spec supplies the URL and interceptors;
		// otherwise the first input's spec does.
		final var configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		final var serverUrl = configPortObjectSpec.getUrl();
		final var path = "/recipes/visualizeNutrition";

		// HttpUrl.parse returns null for a string it cannot parse, and newBuilder then throws a
		// NullPointerException.
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		if (nodeSettings.languageEnabled()) {
			urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
		}

		final var url = urlBuilder.build();
		// OkHttp rejects a POST without a body, so an empty byte array with no media type is sent
		// instead.
		final var requestBody = RequestBody.create(new byte[] {}, null);

		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		final var loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		// BODY level writes headers and full bodies to the debug log; the value of the x-api-key
		// header is redacted in that output.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var client = clientBuilder.build();
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The fixed response type is set first. If the Accept option is enabled, header() below
		// replaces it, because OkHttp matches header names without regard to case.
		requestBuilder.header("accept", getResponseType());

		if (nodeSettings.contentTypeEnabled()) {
			requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
		}

		if (nodeSettings.acceptEnabled()) {
			requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
		}

		final var request = requestBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		// A blocking call on the execution thread; network failures surface as IOException and
		// fail the node.
		final var response = call.execute();

		// For example, status 404 with body "Not found" gives the message "Encountered HTTP status
		// 404: Not found"; an empty body leaves only the status part.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}

		return new PortObject[] { responseTable, inObjects[0] };
	}

	/**
	 * Any validation failure is replaced by one generic message asking the user to configure the
	 * node. The output spec comes from the mapper for the fixed text/html type, and the input spec
	 * is passed through as the second output spec.
	 */
	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}

		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Empty, so incoming settings are loaded without any check; missing keys fall back to defaults
	 * in loadSettingsFrom.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * The fixed media type is given to the mapper both for the spec and for reading the response,
	 * so configure and execute agree on it.
	 */
	private String getResponseType() {
		return "text/html";
	}
}
