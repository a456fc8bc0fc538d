/*
 * Sends one POST to a list's profiles relationship endpoint and turns the HTTP response into a
 * node output table. execute takes the server URL and client interceptors from the config input,
 * or from ConfigPortObjectSpec.DEFAULT when the node has no input port. It puts the id into the
 * path, posts the body with a revision header, and hands a successful response to the mapper
 * chosen in the settings. configure validates the settings and asks that same mapper for the spec.
 * Whenever an input port exists, both methods return the config input as a second output, so their
 * port shapes agree.
 */
package com.bratavan.nodes.klaviyo.operation.addprofilestolist;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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

class AddProfilesToListNodeModel extends WebUINodeModel<AddProfilesToListNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(AddProfilesToListNodeModel.class);

	protected AddProfilesToListNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, AddProfilesToListNodeSettings.class);
	}

	protected AddProfilesToListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, AddProfilesToListNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final AddProfilesToListNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port there is no spec to read, so the default config is used. Otherwise
		// the first input's spec must be a ConfigPortObjectSpec, or the cast throws
		// ClassCastException.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/lists/{id}/relationships/profiles";

		HttpUrl.Builder urlBuilder;
		String url_path = path;
		// The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
		// placeholder, which gives serverUrl + /api/lists/<encoded id>/relationships/profiles.
		// configure has already rejected a null or empty id.
		url_path = url_path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		urlBuilder = HttpUrl.parse(serverUrl + url_path).newBuilder();

		HttpUrl url = urlBuilder.build();
		byte[] bodyBytes = new byte[0];

		// A null body is sent as zero bytes with no media type, because POST still needs a request
		// body. Any other body is sent as application/json text.
		RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(bodyBytes, null);

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Full requests and responses go to the debug log with the Authorization header masked.
		// This network interceptor is registered after the config spec's interceptors, so it sees
		// the request after they have acted on it.
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logging);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200–299 stops the node. A 404 with a non-empty body gives
		// "Encountered HTTP status 404: <body>", and an empty body leaves just "Encountered HTTP
		// status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String errorBody = response.body().string();
			if (errorBody != null && !errorBody.isEmpty()) {
				message += ": " + errorBody;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// pass the configuration input through
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final AddProfilesToListNodeSettings modelSettings) throws InvalidSettingsException {
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// pass the configuration input through
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
