/*
 * POSTs the JSON body from the settings to the server's /project path and maps the reply into a
 * table with the mapper chosen in the settings. The first input port, if the node has one,
 * provides a ConfigPortObjectSpec with the server URL and client interceptors; otherwise
 * ConfigPortObjectSpec.DEFAULT is used. configure derives the output spec from the same mapper and
 * response type that execute uses to build the table. With an input port, its object is forwarded
 * as the second output.
 */
package com.bratavan.nodes.runner.operation.createproject;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class CreateProjectNodeModel extends WebUINodeModel<CreateProjectNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateProjectNodeModel.class);

	@SuppressWarnings("serial")
	protected CreateProjectNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CreateProjectNodeSettings.class);
	}

	@SuppressWarnings("serial")
	protected CreateProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, CreateProjectNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final CreateProjectNodeSettings modelSettings)
			throws Exception {
		// config part
		ConfigPortObjectSpec configPortObjectSpec;
		// No input port means inObjects has no element 0, so the default spec provides the server
		// URL instead.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/project";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		// request part
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		requestBody = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));

		// client part
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Added after the spec's interceptors, so the debug log shows the request with their
		// changes applied. Bodies and headers are logged, but the Authorization value is masked.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		// add request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// A status outside 200–299 stops the node with an IOException that carries the body. For
		// example, 409 with body conflict gives Encountered HTTP status 409: conflict.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = modelSettings.getResponseMapper()
				.getTable(exec, response, modelSettings.getResponseType());
		// The outputs keep the same order as the specs in configure: the table, then the forwarded
		// input.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };

	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateProjectNodeSettings modelSettings) throws InvalidSettingsException {
		// Rejects an empty result format before execution. An identifier matching no mapper makes
		// getResponseMapper throw NoSuchElementException here.
		modelSettings.validateSettings();
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

}
