/*
 * Sends the configured update as an HTTP PATCH and turns the reply into a table. execute fills the
 * organization and team into the URL path template, sends the JSON body through a client built
 * from the input config's interceptors plus a debug logger, and fails on any non-success status.
 * Otherwise it hands the response to the mapper selected in the settings and passes the input
 * config through. configure validates the settings and predicts the output specs with that same
 * mapper. Settings are loaded without checks and are only validated in configure.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateamsattributes;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * This is the model implementation of UpdateATeamsAttributes. Update a Team’s
 * attributes.
 */
class UpdateATeamsAttributesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateATeamsAttributesNodeModel.class);

	/**
	 * The model's own settings, filled by loadValidatedSettingsFrom and read in configure and
	 * execute.
	 */
	private final UpdateATeamsAttributesNodeSettings nodeSettings = new UpdateATeamsAttributesNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected UpdateATeamsAttributesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// When there is no input port, a default connection spec is used. Otherwise the spec of
		// the first input object supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

        // execute the request
        final String serverUrl = configPortObjectSpec.getUrl();
		// Placeholders are replaced with URL-encoded values. For example, organization "my-org"
		// and team 42 give "/api/0/organizations/my-org/scim/v2/Groups/42", which is appended to
		// the server URL.
		String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Groups/{team_id}";
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{team_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamId())));
		// HttpUrl.parse returns null when the server URL plus path does not form a valid http or
		// https URL, so the config's URL must include a scheme.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		final HttpUrl url = urlBuilder.build();
		
		RequestBody requestBody = null;
		// set body
		requestBody = RequestBody.create(new byte[] {}, null);
		// The body is sent exactly as entered in the settings, as application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		// initialize api call
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors are added first, as application interceptors. The logging
		// interceptor below runs at network level, so it sees each request as it is actually sent.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		// BODY level logs headers and full bodies at debug level. Redacting Authorization keeps
		// that header's value out of the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 becomes an IOException, with the response text appended when
		// it is non-empty. For example, a 404 yields "Encountered HTTP status 404: …".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		// process response
		final BufferedDataTable responseTable;
		// The result format chosen in the settings decides how the response becomes a table.
		responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input configuration is returned unchanged as the second output, matching the
			// second output port created by the factory.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any specific validation message is replaced by a generic prompt to configure the
			// node, so this check does not say which field failed.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output table spec comes from the same mapper that execute uses, so the spec
		// predicted here and the executed table agree.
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
		nodeSettings.loadSettingsFrom(settings);		
    }

	@Override
	protected void reset() {
    }

	private String getResponseType() {
		// The empty string is the response type passed to the mapper in both configure and
		// execute.
		return "";
	}
}
