/*
 * Sends an HTTP PUT with the configured JSON body to a team path under the server URL taken from
 * the incoming config port, and turns the response into a table with the selected response mapper.
 * configure validates the settings and derives the output table spec from that mapper without any
 * network traffic. execute builds the URL and an OkHttp client carrying the config spec's
 * interceptors plus a debug logger, sends the request synchronously, and fails on a non-successful
 * status. The incoming config port object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateam;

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
 * This is the model implementation of UpdateATeam.
 * Update a Team.
 */
class UpdateATeamNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateATeamNodeModel.class);
	
	/**
	 * Filled by loadValidatedSettingsFrom; configure and execute read every request parameter from
	 * it.
	 */
	private final UpdateATeamNodeSettings nodeSettings = new UpdateATeamNodeSettings();
	
	/**
     * Creates a new model.
     */
    protected UpdateATeamNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config spec supplies the server URL. Otherwise the first
		// input's spec supplies it and is expected to be a ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/0/teams/{organization_id_or_slug}/{team_id_or_slug}/";
		// Each placeholder is replaced by its setting passed through Utils.encodeUrlPathComponent.
		// String.valueOf turns a null setting into the text "null" rather than throwing.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
		path = path.replace("{team_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.teamIdOrSlug())));
		// HttpUrl.parse returns null for text it cannot parse, so a malformed server URL fails
		// here with a NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The configured body text is sent as is, typed application/json.
		requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are registered first; the logging interceptor is added as
		// a network interceptor and logs headers and bodies at debug level.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		// The accept header uses the same type that configure and the mapper use for the output
		// spec and table.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers or the call fails with an IOException.
		final Response response = call.execute();
		// A non-2xx status aborts execution; for example a 404 with a JSON error body gives
		// "Encountered HTTP status 404: " followed by that body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The number of outputs here must match what configure returned for the same port count.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}
	
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any specific validation message is replaced by one generic message asking the user
			// to configure the node.
			this.nodeSettings.validateSettings(); // throws InvalidSettingsException
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec comes from the mapper alone, so it is known before any request is sent.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

    @Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// No implementation necessary.
	}

	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// No implementation necessary.
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * No checks happen here; the settings are checked in configure through validateSettings.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// No implementation necessary.
	}
	
	/**
	 * The single response type used for the accept header, the output spec and the table
	 * conversion.
	 */
	private String getResponseType() {
		return "application/json";
	}
	
}
