/*
 * Sends a single HTTP POST to the server's "/emailCampaigns" path and turns the reply into a data
 * table. The server URL and extra client interceptors come from the upstream configuration spec.
 * The body and the result format come from nodeSettings, which the framework fills through
 * loadValidatedSettingsFrom. configure checks those settings and predicts the output specs with
 * the same response mapper that execute uses. The incoming configuration object or spec is
 * forwarded as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.createemailcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class CreateEmailCampaignNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateEmailCampaignNodeModel.class);

	private final CreateEmailCampaignNodeSettings nodeSettings = new CreateEmailCampaignNodeSettings();

	protected CreateEmailCampaignNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration is used. Otherwise the first input's spec
		// supplies the URL and interceptors.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// Set up the client
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/emailCampaigns";
		// The path is appended to the server URL as plain text. If the combined string is not a
		// valid URL, HttpUrl.parse returns null and newBuilder throws a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The body string from the settings is sent verbatim as application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors go on the builder before the logging interceptor is
		// added.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Add logging interceptor
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg -> {
			LOGGER.debug(msg);
		}));
		// BODY level logs request and response headers and bodies at debug level. The api-key
		// header value is replaced in that log output.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		// As a network interceptor it logs the request as actually sent over the connection.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
	    requestBuilder = requestBuilder.url(url);
		exec.setProgress("Sending request");

	      requestBuilder = requestBuilder.method("POST", requestBody);

		// The accept header and the mapper's input share getResponseType, so both ask for JSON.
		requestBuilder = requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives or the call fails with an IOException.
		final Response response = call.execute();


		// Any non-2xx status aborts the node. For example, a 400 reply with a JSON error body
		// produces "Encountered HTTP status 400: " followed by that body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The chosen mapper reads the successful response into a table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Pass the input configuration through if there is an input port
		if (this.getNrInPorts() == 0) {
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
			// The specific validation message is replaced with a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and response type as execute, so the predicted spec
		// matches the produced table.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// The input spec is forwarded unchanged as the second output spec.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

    private String getResponseType() {
        return "application/json";
    }
}
