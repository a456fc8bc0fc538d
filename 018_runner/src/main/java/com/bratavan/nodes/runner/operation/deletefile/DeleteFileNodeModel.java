/*
 * Sends one HTTP DELETE to /file/{id} on the server named by a connection config and turns the
 * response into a table. configure checks the settings and predicts the output specs, and execute
 * builds the URL and an OkHttp client, sends the request and passes a successful response to the
 * settings' mapper. Both methods branch on the input port count in the same way, so the specs and
 * the objects returned always line up.
 */
package com.bratavan.nodes.runner.operation.deletefile;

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

class DeleteFileNodeModel extends WebUINodeModel<DeleteFileNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteFileNodeModel.class);

	protected DeleteFileNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, DeleteFileNodeSettings.class);
	}

	protected DeleteFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, DeleteFileNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, DeleteFileNodeSettings modelSettings)
			throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default config supplies the server URL and interceptors. With
		// one, the first port's spec must be a ConfigPortObjectSpec or the cast throws a
		// ClassCastException.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/file/{id}";
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// The server URL and the path are joined by plain string concatenation, so the path starts
		// right after whatever serverUrl ends with.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs headers and bodies at debug level with the Authorization value masked. As a network
		// interceptor it sees the request as it is actually sent.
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
		// Any status outside 200–299 becomes an IOException. For example, a 404 with body "gone"
		// gives "Encountered HTTP status 404: gone", and an empty body leaves just the status.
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
		// The response table comes first, then the input config unchanged when there is one; this
		// matches the specs from configure.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] nodePortObjectSpecs, DeleteFileNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Rejecting a missing ID or format here stops the node before execute. The spec comes from
		// the same mapper and response type that execute uses.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, nodePortObjectSpecs[0] };
		}
	}
}
