/*
 * Sends one HTTP DELETE to /project/{id} on the server given by a connection config and maps the
 * reply to a table. configure validates the settings and returns the predicted specs. execute
 * resolves the config, builds the URL and an OkHttp client with a debug logger, runs the call
 * synchronously and gives a successful response to the settings' mapper. Both methods use the same
 * input-port test, so outputs and specs keep the same shape.
 */
package com.bratavan.nodes.runner.operation.deleteproject;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class DeleteProjectNodeModel extends WebUINodeModel<DeleteProjectNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteProjectNodeModel.class);

	protected DeleteProjectNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, DeleteProjectNodeSettings.class);
	}

	protected DeleteProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, DeleteProjectNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
			DeleteProjectNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// No input port means the default config is used. Otherwise the first input's spec is cast
		// to ConfigPortObjectSpec, which throws a ClassCastException for any other spec type.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/project/{id}";
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// The path is appended to serverUrl by string concatenation, with no separator added or
		// removed.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs full requests and responses at debug level but masks the Authorization header.
		// Being a network interceptor, it logs the request as it goes out.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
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
		// A status outside 200–299 throws an IOException. For example, a 403 with body "denied"
		// yields "Encountered HTTP status 403: denied", and an empty body yields only the status
		// part.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// The table is always first. When an input exists, the input config is passed through as
		// the second output, matching configure.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] nodePortObjectSpecs, DeleteProjectNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validation here keeps a node with no ID or format from reaching execute. The spec comes
		// from the same mapper and response type that execute uses.
		modelSettings.validateSettings();

		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, nodePortObjectSpecs[0] };
		}
	}
}
