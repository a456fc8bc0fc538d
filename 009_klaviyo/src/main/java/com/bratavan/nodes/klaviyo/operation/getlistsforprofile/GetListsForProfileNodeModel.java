/*
 * Sends one GET request for the lists a profile belongs to and turns the reply into a table. The
 * settings give the profile id, optional field names, the revision header and the result format.
 * An optional input port gives the server URL and client interceptors; without it a default config
 * is used. configure validates the settings and declares the same port layout that execute
 * returns, so the two must change together.
 */
package com.bratavan.nodes.klaviyo.operation.getlistsforprofile;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetListsForProfileNodeModel extends
		WebUINodeModel<GetListsForProfileNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(GetListsForProfileNodeModel.class);

	protected GetListsForProfileNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetListsForProfileNodeSettings.class);
	}

	protected GetListsForProfileNodeModel(PortType[] inPorts,
			PortType[] outPorts) {
		super(inPorts, outPorts, GetListsForProfileNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects,
			ExecutionContext exec, GetListsForProfileNodeSettings modelSettings)
			throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default config is used; otherwise the first input's spec
		// supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/profiles/{id}/lists";
		// The id goes through the path-component encoder before it replaces the placeholder; for
		// example, id abc gives /api/profiles/abc/lists after the server URL.
		path = path.replace("{id}", Utils
				.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
				.newBuilder();
		if (modelSettings.fieldsListEnabled) {
			// Each chosen entry adds its own repeated fields[list] query parameter, so selecting
			// name and created sends two parameters.
			Arrays.stream(modelSettings.fieldsList).forEach(value -> urlBuilder
					.addQueryParameter("fields[list]", value.text));
		}
		HttpUrl url = urlBuilder.build();
		// A GET request must carry no body, because OkHttp rejects a non-null body for that
		// method.
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep API credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// Logging is added as a network interceptor after the config's interceptors, and full
		// bodies are written only at debug level.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any non-2xx status stops the node with an IOException that carries the code and, when
		// present, the body text, for example Encountered HTTP status 404: followed by the body.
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
		// This layout must match configure: the config is passed on as a second output only when
		// it came in.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
			GetListsForProfileNodeSettings modelSettings)
			throws InvalidSettingsException {
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
