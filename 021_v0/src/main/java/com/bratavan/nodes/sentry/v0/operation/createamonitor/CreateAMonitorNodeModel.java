/*
 * Sends one POST with the configured JSON body to the organization's monitors endpoint on the
 * server named by the incoming configuration, and turns the reply into a table through the
 * selected response mapper. configure checks the settings and predicts output specs; execute
 * performs the request. Both pass the incoming configuration through unchanged as the second
 * output. Settings reach the shared nodeSettings only through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.createamonitor;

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

class CreateAMonitorNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateAMonitorNodeModel.class);

	private final CreateAMonitorNodeSettings nodeSettings = new CreateAMonitorNodeSettings();

	protected CreateAMonitorNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// With no input port a default configuration is used; otherwise the input's spec supplies
		// the server URL and the client interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/organizations/{organization_id_or_slug}/monitors/";
		// The value goes through Utils.encodeUrlPathComponent before substitution; for the slug
		// acme the path becomes /api/0/organizations/acme/monitors/.
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		var clientBuilder = new OkHttpClient().newBuilder();
		// The incoming configuration installs its own interceptors on this builder before the
		// client is built.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs full request and response bodies at debug level, with the Authorization header
		// value redacted in that output.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The accept type is the same value later passed to the mapper for parsing the reply.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any non-2xx status becomes an IOException; a 403 with body {"detail":"x"} gives
		// Encountered HTTP status 403: {"detail":"x"}, while an empty body leaves just the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += (": " + bodyString);
			}
			throw new IOException(message);
		}

		var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		return getNrInPorts() == 0 ? new PortObject[] { responseTable }
				: new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific validation message is replaced by a generic prompt, so the node shows
			// as unconfigured until the dialog is saved.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper lookup that execute uses for the table.
		var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
				: new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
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
		return "application/json";
	}

}
