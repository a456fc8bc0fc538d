/*
 * Sends one GET request that lists the version relationships of a form and turns the reply into a
 * table. `configure` checks the settings and derives the output spec from the chosen response
 * mapper without contacting the server. `execute` builds the URL from the encoded id and any
 * enabled query parameters, adds the connection's interceptors and a debug logger, runs the call,
 * and hands a successful response to that same mapper. With an input port, the incoming
 * configuration object is also returned unchanged as a second output; without one, a default
 * configuration supplies the server URL.
 */
package com.bratavan.nodes.klaviyo.operation.getversionidsforform;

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

/**
 * This is the model implementation of GetVersionIdsForForm.
 */
class GetVersionIdsForFormNodeModel extends WebUINodeModel<GetVersionIdsForFormNodeSettings> {

	/**
	 * Receives the request and response trace written by the HTTP logging interceptor, at debug
	 * level only.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetVersionIdsForFormNodeModel.class);

	protected GetVersionIdsForFormNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetVersionIdsForFormNodeSettings.class);
	}

	protected GetVersionIdsForFormNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetVersionIdsForFormNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetVersionIdsForFormNodeSettings modelSettings) throws Exception {
		// With no input port there is no spec to read, so the default configuration supplies the
		// URL and interceptors; otherwise the cast expects port 0 to carry a
		// `ConfigPortObjectSpec`.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		// Path parameter 'id' is required.
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/forms/{id}/relationships/form-versions";
		// The id is encoded as a path component before it replaces the placeholder, so characters
		// in it are not read as extra path structure.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// query params
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each optional query parameter is sent only when its enable flag is set; a disabled
		// parameter is left out entirely rather than sent empty.
		if (modelSettings.filterEnabled) {
			urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}
		if (modelSettings.pageCursorEnabled) {
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		if (modelSettings.pageSizeEnabled) {
			// `pageSize` is an int, so it always holds a number; the dialog limits it to 1–100,
			// but this line sends whatever value is stored.
			urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
		}
		if (modelSettings.sortEnabled) {
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}

		final HttpUrl url = urlBuilder.build();
		// GET carries no body, and OkHttp's `method("GET", body)` rejects a non-null body, so this
		// must stay null.
		RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// The logger is added last, so it sees the request after every interceptor registered
		// before it, including any headers they set.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		// request
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// Header parameters
		requestBuilder.header("accept", modelSettings.getResponseType());
		// The revision header selects the API revision; `configure` has already rejected a null or
		// empty value.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the server answers; network failures surface here as an `IOException`.
		final Response response = call.execute();
		// For a non-2xx reply, the body is read into the error text. For example, status 404 with
		// body `{"errors":[]}` becomes "Encountered HTTP status 404: {"errors":[]}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}
		// `resultFormat` picks the same mapper that `configure` used, so the table matches the
		// spec announced earlier.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// The number of outputs mirrors the number of inputs, as in `configure`.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetVersionIdsForFormNodeSettings modelSettings) throws InvalidSettingsException {
		// Runs before any execution, so a missing id, revision or result format stops the node
		// with an `InvalidSettingsException`.
		modelSettings.validateSettings();

		// The output spec depends only on the selected mapper and the fixed media type, never on a
		// live response.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

}
