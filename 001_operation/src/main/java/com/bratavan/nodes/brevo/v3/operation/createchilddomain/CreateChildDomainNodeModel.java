package com.bratavan.nodes.brevo.v3.operation.createchilddomain;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * Node model which sends a POST request to the Brevo API to create a domain for a reseller child.
 *
 * <p>The node takes the following parameters: <ul> <li>Child Identifier - path parameter of the request</li>
 * <li>Body - the JSON body of the request</li> <li>Result Format - how the response is mapped to the output
 * table</li> </ul>
 *
 * <p>After a successful request, the node outputs a Data Table containing the response.</p>
 *
 * <p>
 * The class is instantiated by the {@link CreateChildDomainNodeFactory}.
 */
class CreateChildDomainNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateChildDomainNodeModel.class);

	/**
	 * The settings specified by the user in the corresponding node dialog.
	 */
	private final CreateChildDomainNodeSettings nodeSettings = new CreateChildDomainNodeSettings();

	/**
	 * Constructor of the node model called by the {@link CreateChildDomainNodeFactory}, passing input and
	 * output port configuration as parameters.
	 *
	 * @param inPorts  The input ports configuration
	 * @param outPorts The output ports configuration
	 */
	protected CreateChildDomainNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * Sends the request to the Brevo API via an {@link OkHttpClient}, which is configured by the interceptors of the
	 * input config port, and maps the response to the output table.
	 *
	 * @param inObjects Array containing the input objects.
	 * @param exec      The execution context for the node.
	 * @return The response table, followed by the input config port object if there is one.
	 * @throws Exception If errors occur during the execution process, e.g. a non-successful HTTP status.
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// The config spec supplies the server URL and the HTTP interceptors. Without an input port
		// the default spec is used.
		final var configPortObjectSpec = this.getNrInPorts() == 0 //
				? ConfigPortObjectSpec.DEFAULT //
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();

		// The child identifier is URL-encoded before it replaces the placeholder. configure
		// rejects a null or empty identifier, so String.valueOf does not normally see null.
		String path = "/reseller/children/{childIdentifier}/domains";

		// fill in path parameter values
		path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.childIdentifier())));

		// Server URL and path are joined as plain strings; HttpUrl.parse returns null if the
		// result is not a valid http or https URL.
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		// The body is sent verbatim as application/json; configure has already checked it against
		// the JSON schema.
		requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

		// configure and create the HTTP client
		final var clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		// BODY level writes headers and full request and response bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");

		// As a network interceptor it logs the request as it goes on the wire, after the
		// application interceptors have run.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var client = clientBuilder.build();
		// configure the HTTP request
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST",
				requestBody);

		final var request = requestBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		final var response = call.execute();
		// isSuccessful covers status 200 to 299; any other status fails execution with an
		// IOException holding the code and any response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper gets an empty response type here and in configure, so spec and table are
		// built from the same input.
		final var responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

		// The config object is passed on as is, so later nodes reuse the same server and
		// interceptors.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * Validates the node settings entered by the user in the dialog.
	 * {@inheritDoc} It returns
	 * <ul>
	 *     <li>the spec of the response table, followed by the input spec if there is an input port.</li>
	 * </ul>
	 *
	 * @throws InvalidSettingsException If the node settings are invalid.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Every validation failure is replaced by one generic message; the specific reason appears
		// when saving in the dialog.
		try {
			this.nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final var responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>The node has no internal data to load.</p>
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 * <p>The node has no internal data to save.</p>
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Checks happen in configure, so incomplete settings can still be loaded and edited.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// NO-OP
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	private String getResponseType() {
		return "";
	}
}
