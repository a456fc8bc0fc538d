/*
 * Sends one HTTP GET for a single category to the configured server and turns the JSON response
 * into a table. configure validates the settings and derives the output table spec from the
 * selected mapper without contacting the server. execute takes the base URL and extra interceptors
 * from the input config port's spec, builds the path and optional locale query, sends the request
 * and maps the body into a table. The input config object is passed through unchanged as the
 * second output. All steps read the one nodeSettings instance filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.spotify.v1.operation.getacategory;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetACategory. Get Spotify catalog
 * information for a single category used to tag items in Spotify (on, for
 * example, the Spotify player’s “Browse” tab).
 *
 */
class GetACategoryNodeModel extends NodeModel {

	/**
	 * The logger is used to print info/warning/error messages to the KNIME
	 * console and to the KNIME log file.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetACategoryNodeModel.class);

	/**
	 * Shared by configure, execute and saveSettingsTo; it is replaced field by field whenever
	 * settings are loaded.
	 */
	private final GetACategoryNodeSettings nodeSettings = new GetACategoryNodeSettings();

	/**
	 * Constructor for the node model.
	 *
	 * @param inPorts the input port types
	 * @param outPorts the output port types
	 */
	protected GetACategoryNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		 // With no input port a default config spec is used; the factory creates one input port,
		 // so the else branch applies there.
		 if (getNrInPorts() == 0) {
					 configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		 } else {
					 configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		 }

		String serverUrl = configPortObjectSpec.getUrl();

		// create path and map variables
		// autoencode path params
		String path = "/browse/categories/{category_id}";

		// The category id is passed through Utils.encodeUrlPathComponent before substitution;
		// configure has already rejected a null or empty id.
		path = path.replace("{category_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.categoryId())));

		// Base URL and path are joined as plain strings, so a base ending in "/v1" yields
		// ".../v1/browse/categories/<id>".
		HttpUrl.Builder urlBuilder =
			HttpUrl.parse(serverUrl + path)
				.newBuilder();

		// When the checkbox is off, the stored locale text is never sent.
		if (nodeSettings.localeEnabled()) {
			urlBuilder.addQueryParameter("locale", String.valueOf((nodeSettings.locale())));
		}

		HttpUrl url = urlBuilder.build();

		// create request
		RequestBody requestBody = null;
		Request.Builder requestBuilder;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// Registered as a network interceptor at level BODY, so the debug log shows requests and
		// bodies as sent over the wire, with the Authorization header redacted.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// A null body is required here because OkHttp rejects a body on GET.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// isSuccessful covers 200 to 299; a 404, for example, becomes "Encountered HTTP status
		// 404: " followed by the response body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();

			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by the stored identifier reads the response and builds the output
		// table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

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
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message asking the user to configure
		// the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Uses the same mapper and response type as execute, so the spec announced here matches
		// the table produced later.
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
	protected void loadInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec)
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
		// Do nothing.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// validateSettings accepts everything, so validation happens only in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Fixed media type, sent as the accept header and passed to the mapper in both configure and
	 * execute.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
