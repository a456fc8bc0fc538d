/*
 * Sends one HTTP GET to /cases/search/{id}/ for the configured id and turns the response into a
 * data table. The server URL and extra request interceptors come from an optional configuration
 * input port, or from a default configuration when the node has no input. configure checks the
 * settings and announces the table spec produced by the selected response mapper. execute sends
 * the request, fails on a non-success status, and hands the response to that same mapper. When a
 * configuration port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchread;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * This is the model implementation of CasesSearchRead.
 * 
 */
class CasesSearchReadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CasesSearchReadNodeModel.class);

	private final CasesSearchReadNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected CasesSearchReadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new CasesSearchReadNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With zero input ports the node uses ConfigPortObjectSpec.DEFAULT; otherwise the first
		// input's spec supplies the server URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
				? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/cases/search/{id}/";
		// The id is encoded as a single path segment before substitution; for id 42 the path
		// becomes /cases/search/42/, appended directly to the server URL string.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		// A GET must carry no body; OkHttp rejects a non-null body for this method.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration are added as application interceptors, while logging
		// is added as a network interceptor so it sees the request as actually sent.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Full bodies are logged at debug level, but the Authorization header value is masked.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The Accept header is the configured response type, e.g. application/json; the same
		// string is later passed to the mapper.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures surface here as IOException.
		Response response = call.execute();

		// Any status outside 200 to 299 becomes an IOException; a 404 with body Not found yields
		// "Encountered HTTP status 404: Not found", and an empty body leaves just the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Uses the same mapper that produced the spec in configure.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Output layout mirrors configure: the table alone, or the table plus the unchanged
		// configuration object.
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
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The mapper derives the output columns from the response type alone, before any request
		// is made.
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
			throws IOException, CanceledExecutionException {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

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
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings arrive unchecked because validateSettings accepts anything; missing keys fall
		// back to defaults, and problems surface later in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {}

	/**
	 * Shared by configure and execute so both use the same response type.
	 */
	private String getResponseType() {
		return nodeSettings.responseType();
	}

}
