/*
 * A KNIME node model that sends one GET request for the profiles related to a single list and
 * turns the response into a table. `configure` validates the settings and derives the output spec
 * from the settings' response mapper. `execute` takes the server URL and interceptors from the
 * config port, or from the default config when the node has no input port. It then appends only
 * the enabled query parameters, fails on a non-success status and maps the body. When a config
 * input exists, it is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidsforlist;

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

class GetProfileIdsForListNodeModel extends WebUINodeModel<GetProfileIdsForListNodeSettings> {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(GetProfileIdsForListNodeModel.class);

	protected GetProfileIdsForListNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetProfileIdsForListNodeSettings.class);
	}

	protected GetProfileIdsForListNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetProfileIdsForListNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
			GetProfileIdsForListNodeSettings modelSettings) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port there is no upstream config, so the default config supplies the
		// server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/lists/{id}/relationships/profiles";
		// The id is path-encoded before substitution, so characters such as '/' cannot add extra
		// path segments.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Each optional query parameter is sent only when its enabled flag is set; otherwise it is
		// left out of the URL entirely.
		if (modelSettings.filterEnabled) {
			urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}
		if (modelSettings.pageCursorEnabled) {
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		if (modelSettings.pageSizeEnabled) {
			urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
		}
		if (modelSettings.sortEnabled) {
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}


		final HttpUrl url = urlBuilder.build();

		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The config adds its own interceptors before logging is attached.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs the full headers and bodies at debug level, so the Authorization value
		// is masked in those logs.
		loggingInterceptor.redactHeader("Authorization");

		// As a network interceptor, logging sees the request as sent, including headers added by
		// the earlier interceptors.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET carries no body, hence the null request body.
		requestBuilder.method("GET", requestBody);
    	// The accept header uses the same response type that is later given to the mapper, so the
    	// requested format matches the parser.
    	requestBuilder.header("accept", modelSettings.getResponseType());


    	requestBuilder.header("revision", String.valueOf(modelSettings.revision));


		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		final Response response = call.execute();
		// On a non-2xx status, the body text, if any, is appended to the status code, for example
		// "Encountered HTTP status 404: ...", and raised as an IOException that fails the node.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = modelSettings.getResponseMapper()
				.getTable(exec, response, modelSettings.getResponseType());

		// Output arity follows input arity: the config is forwarded so further nodes can reuse it.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetProfileIdsForListNodeSettings modelSettings)
			throws InvalidSettingsException {
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());

		// This spec layout must match the arrays returned by execute.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
