/*
 * Sends one HTTP PUT that updates an organization member and turns the response into a KNIME
 * table. configure validates the settings and gets the output specs from the chosen response
 * mapper. execute reads the server URL and interceptors from the incoming configuration spec,
 * fills in the member path, sends the JSON body and maps a successful response. The configuration
 * port object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersroles;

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

class UpdateAnOrganizationMembersRolesNodeModel extends NodeModel {

	private static final	NodeLogger		LOGGER =
			NodeLogger.getLogger(UpdateAnOrganizationMembersRolesNodeModel.class);
	
	private final UpdateAnOrganizationMembersRolesNodeSettings nodeSettings = new UpdateAnOrganizationMembersRolesNodeSettings();
	
	protected UpdateAnOrganizationMembersRolesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port a default configuration spec is used; the factory creates one input
		// port, so the else branch is taken there.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		// Each placeholder is replaced by its URL-encoded value; for organization my-org and
		// member 42 the path becomes /api/0/organizations/my-org/members/42/. configure has
		// already rejected empty ids.
		String path = "/api/0/organizations/{organization_id_or_slug}/members/{member_id}/";
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{member_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null); // dummy request body
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the configuration spec are registered first, and the logging
		// interceptor is added as a network interceptor afterwards.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
			message -> LOGGER.debug(message)
		);
		// BODY level logs headers and bodies at debug level, with the Authorization header value
		// redacted from these logs.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("PUT", requestBody);

		// The same media type is passed to the mapper below, so the accept header and the response
		// handling use one type.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200 to 299 fails the node with an IOException carrying the code and
		// any response body, for example Encountered HTTP status 404: followed by the server's
		// text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable =
				nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific validation message is replaced by a generic one that tells the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// Built from the selected mapper and the same response type that execute later uses.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do here
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do here
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Left empty, so settings are checked only when configure calls validateSettings on the loaded
	 * values.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do here
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do here
	}

	private String getResponseType() {
		return "application/json";
	}


}
