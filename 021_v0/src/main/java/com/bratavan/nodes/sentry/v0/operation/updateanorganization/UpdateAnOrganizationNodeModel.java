/*
 * Runs the organization update: configure validates the settings and derives the output table spec
 * from the selected response mapper. execute builds a PUT to
 * /api/0/organizations/{organization_id_or_slug}/ on the server URL from the config port spec,
 * sends it with OkHttp and maps the JSON response into a table. The settings object is the only
 * state; loadValidatedSettingsFrom fills it and saveSettingsTo writes it back. The incoming config
 * port object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganization;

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

class UpdateAnOrganizationNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAnOrganizationNodeModel.class);

	private final UpdateAnOrganizationNodeSettings nodeSettings = new UpdateAnOrganizationNodeSettings();

	protected UpdateAnOrganizationNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception { // NOSONAR

		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an in port the default spec supplies the server URL and interceptors; otherwise
		// the spec of the incoming config object is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/0/organizations/{organization_id_or_slug}/";
		// String.valueOf turns a null id into "null". The value is encoded as a single path
		// segment before substitution, so characters such as a slash cannot split the path.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

		// HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
		// newBuilder would then throw a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();
		// OkHttp refuses a PUT without a body, so an empty body with no media type is the default
		// when the JSON body is disabled.
		RequestBody requestBody = RequestBody.create(new byte[0], null);

		if (nodeSettings.bodyEnabled()) {
			requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		}

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level through the node logger, with the
		// Authorization header value redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		// The same response type is sent as the accept header and is handed to the mapper below.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();

		// A status outside 2xx becomes an IOException carrying the code and any body text, for
		// example "Encountered HTTP status 404: " followed by the server's JSON.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The table is built by the mapper chosen by resultFormat, the same one configure used for
		// the spec.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[]{
					responseTable
			};
		}
		return new PortObject[]{
				responseTable, inObjects[0]
		};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific reason is not
		// shown at this point.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{
					responseSpec
			};
		}
		return new PortObjectSpec[]{
				responseSpec, inSpecs[0]
		};
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Left empty, so loadValidatedSettingsFrom accepts whatever is stored, and the checks happen
	 * in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * There is no state besides the settings, so nothing needs clearing, saving or loading.
	 */
	@Override
	protected void reset() {
	}

	/**
	 * The request accepts JSON only, and the response mappers are given the same type.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
