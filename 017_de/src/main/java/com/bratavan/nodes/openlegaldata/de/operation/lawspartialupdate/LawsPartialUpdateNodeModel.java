/*
 * Sends a PATCH request with the configured JSON body to /laws/{id}/ on the server given by an
 * optional config input port, and turns the response into a table. configure validates the
 * settings and derives the output spec from the chosen response mapper without contacting the
 * server. execute builds the URL, HTTP client and request, throws IOException on a non-success
 * status, and hands the response to the mapper. With an input port, the incoming object or spec is
 * passed through as a second output. Both methods read one settings instance, filled by
 * loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawspartialupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is the model implementation of LawsPartialUpdate.
 */
class LawsPartialUpdateNodeModel extends NodeModel {

	// the logger instance
	private static final NodeLogger LOGGER = NodeLogger.getLogger(LawsPartialUpdateNodeModel.class);

	/**
	 * Single source of the id, body, response type and result format used by configure and
	 * execute.
	 */
	private final LawsPartialUpdateNodeSettings nodeSettings = new LawsPartialUpdateNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected LawsPartialUpdateNodeModel(final PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With no input port the default config is used; otherwise the first input's spec must be
		// a ConfigPortObjectSpec, or the cast fails.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/laws/{id}/";
		// The id is encoded and substituted into the template, so id 42 gives "/laws/42/" and -5
		// gives "/laws/-5/".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		// HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL,
		// and newBuilder then throws NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The edited body text is sent as-is with an application/json content type.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config adds its interceptors to the builder before the logging interceptor is
		// attached.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response headers and bodies at debug level, with the Authorization
		// header value redacted.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);
		// The accept header uses the same response type that is later passed to the mapper to read
		// the body.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures surface as IOException from this
		// call.
		final Response response = call.execute();
		// Statuses outside 200–299 fail the node, for example with "Encountered HTTP status 404: "
		// followed by the response body when it is non-empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The output count follows the input count: one table, or the table plus the unchanged
		// config object.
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
	protected void reset() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by a general prompt to configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The output spec comes from the mapper alone, so downstream nodes see the columns before
		// execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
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
	 * Response type from settings, used both for the accept header and for mapping.
	 */
	private String getResponseType() {
		return nodeSettings.responseType();
	}
}
