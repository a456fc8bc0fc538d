/*
 * Sends an HTTP DELETE for one project to the server named by the incoming configuration and turns
 * the response into a table. configure validates the settings and asks the selected response
 * mapper for the output spec. execute builds the URL from the two identifiers and gives an OkHttp
 * client the configuration's interceptors plus a debug logger, then runs the call and maps a
 * successful response through that same mapper. Both return the table first and then pass the
 * input configuration through, or only the table when there is no input port.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaproject;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * Node model of the "Delete A Project" node, which sends a DELETE request for
 * the configured project and returns the response as a table.
 *
 */
class DeleteAProjectNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAProjectNodeModel.class);	
	
	private final DeleteAProjectNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected DeleteAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new DeleteAProjectNodeSettings();
	}
	
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With no input port, the default configuration supplies the server URL and interceptors;
		// the factory builds this node with one port, so the spec comes from inObjects[0].
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		// Placeholders are replaced with path-encoded values; for example, organization acme and
		// project web yield /api/0/projects/acme/web/, which is appended directly to the server
		// URL. String.valueOf turns a null identifier into the text null.
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		// The DELETE is sent without a body, which OkHttp accepts for this method.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the configuration are added to the client before the logging
		// interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level through the node logger with the
		// Authorization header masked; as a network interceptor, it sees the request as sent on
		// the wire.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("DELETE", requestBody);
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();

		// Any status outside 200–299 becomes an IOException carrying the code and any body text,
		// for example "Encountered HTTP status 404: " followed by the server's reply.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// Only successful responses reach the mapper, which receives the same response type as in
		// configure.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[]{
					responseTable
			};
		}
		// The input configuration object is handed on unchanged so that later nodes can reuse the
		// same server settings.
		return new PortObject[]{ responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific missing field
		// is not named here.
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
		// Output specs mirror execute's order: the table spec first, then the unchanged input
		// configuration spec.
		return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}
	
	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
		// Copies stored values into the model's own settings instance, which configure and execute
		// then read.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * Both configure and execute pass this value to the mapper, so the spec and the table are
	 * built with the same response type.
	 */
	private String getResponseType() {
		return "";
	}

}
