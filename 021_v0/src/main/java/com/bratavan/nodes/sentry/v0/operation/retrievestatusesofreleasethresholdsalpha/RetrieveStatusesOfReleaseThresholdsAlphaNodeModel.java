/*
 * Sends one GET request to an organization's release-threshold-statuses endpoint and turns the
 * response into a data table. execute takes the base URL and extra interceptors from the input
 * config spec and builds the path and query from the settings. It fails on any non-successful
 * status, converts the body with the mapper chosen by resultFormat, and passes the config object
 * through. configure validates the same settings and predicts the output table spec from the same
 * mapper, so it relies on loadValidatedSettingsFrom having filled nodeSettings beforehand.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievestatusesofreleasethresholdsalpha;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class RetrieveStatusesOfReleaseThresholdsAlphaNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveStatusesOfReleaseThresholdsAlphaNodeModel.class);

	/**
	 * Starts with the settings class's defaults and is replaced field by field in
	 * loadValidatedSettingsFrom.
	 */
	private final RetrieveStatusesOfReleaseThresholdsAlphaNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected RetrieveStatusesOfReleaseThresholdsAlphaNodeModel(
            final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new RetrieveStatusesOfReleaseThresholdsAlphaNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the built-in DEFAULT spec supplies the server URL. The returned port
		// array follows the same branch, so output count matches input count.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/organizations/{organization_id_or_slug}/release-threshold-statuses/";
		// The placeholder is replaced with the encoded organization value. configure has already
		// rejected null or empty values, so String.valueOf should not produce "null" here.
		path = path.replace(
				"{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		urlBuilder.addQueryParameter("start", String.valueOf(nodeSettings.start()));
		urlBuilder.addQueryParameter("end", String.valueOf(nodeSettings.end()));
		// Each optional filter adds its values as repeated query parameters, and only when its
		// flag is set. For example, environment {"prod","staging"} yields
		// environment=prod&environment=staging. When the flag is off, no parameter is added,
		// whatever the array holds.
		if (nodeSettings.environmentEnabled()) {
			Arrays.stream(nodeSettings.environment())
					.forEach(value -> urlBuilder.addQueryParameter("environment", value));
		}
		if (nodeSettings.projectSlugEnabled()) {
			Arrays.stream(nodeSettings.projectSlug())
					.forEach(value -> urlBuilder.addQueryParameter("projectSlug", value));
		}
		if (nodeSettings.releaseEnabled()) {
			Arrays.stream(nodeSettings.release())
					.forEach(value -> urlBuilder.addQueryParameter("release", value));
		}
		final HttpUrl url = urlBuilder.build();

		// A GET request must carry a null body, because OkHttp's Request.Builder.method rejects a
		// body for GET.
		RequestBody requestBody = null;
		
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added first. The logging interceptor then logs
		// full bodies at debug level, with the Authorization header redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");
		
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks the executing thread until the response arrives or the call throws.
		final Response response = call.execute();

		// A non-2xx status becomes an IOException that includes the response body when there is
		// one. For example, a 404 with body "{...}" gives "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper resolved from resultFormat builds the table. It receives the same accept type
		// that was sent in the request header.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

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
		// Any validation failure is replaced by one generic message, so the specific missing field
		// is not shown here.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type as the table in execute, which
		// keeps the configured and executed outputs consistent.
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
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// This is where both the dialog's saved values and the workflow's stored values reach the
		// model.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * This single value feeds the accept header, the mapper's spec and the mapper's table
	 * conversion.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
