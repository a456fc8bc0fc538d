/*
 * Deletes one list through an HTTP DELETE request and turns the reply into a KNIME table. The
 * server URL and request interceptors come from a config spec: the first input port's spec when
 * the node has an input, or a built-in default when it has none. configure checks the settings and
 * predicts the output specs. execute builds the URL, client and request, fails on a non-success
 * status, and maps the body with the mapper chosen in the settings. When an input port exists, its
 * object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.deletelist;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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

class DeleteListNodeModel extends WebUINodeModel<DeleteListNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteListNodeModel.class);

	protected DeleteListNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, DeleteListNodeSettings.class);
	}

    protected DeleteListNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, DeleteListNodeSettings.class);
    }

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, DeleteListNodeSettings modelSettings) throws Exception {
		
		// With an input port, the port's spec is cast without a check, so that port must carry a
		// ConfigPortObjectSpec.
		var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();

			
			String path = "/api/lists/{id}";
			// The id goes through Utils.encodeUrlPathComponent before it replaces the single
			// placeholder in the template.
			path = path.replace("{id}",
				Utils.encodeUrlPathComponent(
						String.valueOf(modelSettings.id)
				)
			);
			
			HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
			
			
			
			HttpUrl url = urlBuilder.build();
			
			RequestBody requestBody = null;
			OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
			// The config's interceptors are added as application interceptors, and the logger is
			// added as a network interceptor. OkHttp runs network interceptors later, so the log
			// shows the request after the config's interceptors have changed it, with the
			// Authorization value redacted.
			configPortObjectSpec.addInterceptors(clientBuilder);
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			loggingInterceptor.redactHeader("Authorization");
			clientBuilder.addNetworkInterceptor(loggingInterceptor);
			
			OkHttpClient client = clientBuilder.build();

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			exec.setProgress("Sending request");
			
			requestBuilder.method("DELETE", requestBody);

			
			
			// Each request carries the revision setting as a header.
			requestBuilder.header("revision", String.valueOf(modelSettings.revision));
			
			Request request = requestBuilder.build();
			Call call = client.newCall(request);
			exec.setProgress("Receiving response");
			// This call blocks until the response arrives. Network failures surface as IOException
			// and fail the node.
			Response response = call.execute();

			// Any status outside the 2xx range fails the node. A 404 with body "x" gives
			// "Encountered HTTP status 404: x", and the body is appended only when it is
			// non-empty.
			if (!response.isSuccessful()) {
				String message = "Encountered HTTP status " + response.code();
				String bodyString = response.body().string();
				if (bodyString != null && !bodyString.isEmpty()) {
					message += ": " + bodyString;
				}
				throw new IOException(message);
			}			
			
			BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
			
			if (getNrInPorts() == 0) {
				return new PortObject[] { responseTable };
			} else {
				return new PortObject[] { responseTable, inObjects[0] };
			}
			
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, DeleteListNodeSettings modelSettings) throws InvalidSettingsException {
		// Settings errors are reported here, at configure time, instead of during execution.
		modelSettings.validateSettings();
		
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		// The port layout must match execute: the response spec first, then the passthrough input
		// spec when a port exists.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
		
	}

	
}
