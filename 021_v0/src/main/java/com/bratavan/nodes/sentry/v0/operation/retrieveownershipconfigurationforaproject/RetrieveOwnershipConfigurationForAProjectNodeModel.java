/*
 * Sends one GET request for a project's ownership configuration and turns the JSON response into a
 * table. The base URL comes from the configuration spec on the input port, and that spec also adds
 * its own interceptors to the HTTP client. The organization and project values from the settings
 * are encoded into the path. configure() validates the settings and predicts the output spec from
 * the selected response mapper, while execute() performs the call. Both methods pass the input
 * configuration through unchanged as the second output, and both read the same settings instance,
 * which is filled by loadValidatedSettingsFrom().
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveownershipconfigurationforaproject;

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

// This is the model implementation of RetrieveOwnershipConfigurationForAProject.
class RetrieveOwnershipConfigurationForAProjectNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveOwnershipConfigurationForAProjectNodeModel.class);
	
	// Note that the node settings are actually used during both the configure
	// and on execute phases.
	private final RetrieveOwnershipConfigurationForAProjectNodeSettings nodeSettings = new RetrieveOwnershipConfigurationForAProjectNodeSettings();

	protected RetrieveOwnershipConfigurationForAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration spec supplies the server URL and
		// interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/ownership/";
		// Each placeholder is replaced with its encoded value so that characters such as '/'
		// inside a slug cannot change the path structure. configure has already rejected null
		// values, so String.valueOf never produces "null" here.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		// HTTP method and body
		RequestBody requestBody = null;
		
		// Build the HTTP client, applying interceptors
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The interceptors from the configuration are added before the logging interceptor, so the
		// log shows the request as the configuration modified it.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// BODY level logs headers and bodies at debug level. The Authorization value is redacted
		// from those logs, but the header itself is still sent.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		// request properties
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		// OkHttp requires a null body for GET, which is why requestBody stays null.
		requestBuilder.method("GET", requestBody);
		// accept header
		requestBuilder.header("accept", getResponseType());
		
		// Finalize the request
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		// Run the request synchronously
		exec.setProgress("Receiving response");
		// The call blocks until the response headers arrive, so the node stays in the "Receiving
		// response" state during the network round trip.
		Response response = call.execute();
		if(!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// Reads the whole error body so the server's explanation appears in the node's error
			// message, for example "Encountered HTTP status 404: {...}".
			String bodyString = response.body().string();
			if(bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The accept header and the mapper receive the same media type from getResponseType, so
		// the table is parsed as the format that was requested.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if(getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any specific validation message is replaced by a generic prompt. This also happens on a
		// fresh node whose slugs are still null.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}	
		
		// The spec comes from the mapper alone, so downstream nodes know the columns before any
		// request is sent.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException { }

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException { }

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { }

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() { }

	/**
	 * Both the accept header and the mapper's parsing rely on this single media type.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
