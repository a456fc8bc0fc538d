/*
 * Sends one HTTP PUT to the revoke-invitation endpoint for the configured email and turns the
 * response into a table. Execution first reads the server URL and interceptors from the input
 * configuration spec. It then builds an OkHttp client with debug logging and sends the request. A
 * non-success status is raised as an IOException. Configure validates the shared settings object
 * and derives the output spec from the same mapper and response type that execute uses, so the
 * declared spec matches the produced table.
 */
package com.bratavan.nodes.brevo.v3.operation.putrevokeuserpermission;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class PutRevokeUserPermissionNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(PutRevokeUserPermissionNodeModel.class);

	private final PutRevokeUserPermissionNodeSettings nodeSettings = new PutRevokeUserPermissionNodeSettings();

	protected PutRevokeUserPermissionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	@SuppressWarnings("resource")
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;

		// With no input port the default configuration spec is used; otherwise the spec of the
		// first input is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/organization/user/invitation/revoke/{email}";

		path = path.replace("{email}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.email())));

		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		// OkHttp refuses a PUT without a body, so an empty byte array with no media type is sent.
		RequestBody requestBody = RequestBody.create(new byte[] {}, null);

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Interceptors from the configuration spec are added first. The logging interceptor is
		// added as a network interceptor, so it sees the headers actually sent. The api-key header
		// is redacted in the debug log, while request and response bodies are logged in full.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((String message) -> LOGGER.debug(message));

		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");

		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final okhttp3.Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		// The accept header uses the same value that is later passed to the mapper for both the
		// table and the spec.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		@SuppressWarnings("resource")
		final Response response = call.execute();

		// For example, a 404 with body {"message":"x"} becomes "Encountered HTTP status 404:
		// {"message":"x"}". An empty body leaves only the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by the stored identifier converts the successful response into the
		// output table.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced by one generic message asking the user to configure
		// the node.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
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

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Fills the model's own settings instance, which both configure and execute read.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * Fixed to JSON for both the accept header and the mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
