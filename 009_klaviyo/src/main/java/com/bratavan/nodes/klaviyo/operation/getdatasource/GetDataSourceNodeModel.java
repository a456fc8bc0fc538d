/*
 * Fetches one data source by its ID with a single HTTP GET and turns the response into a table.
 * `configure` checks the settings and gets the output spec from the chosen response mapper.
 * `execute` takes the connection config from the optional first input port, or from a default when
 * there is none. It builds the URL and a client with the config's interceptors plus debug logging,
 * sends the request, and fails on a non-2xx status. With an input port, both methods pass the
 * config through as a second output, so the spec and data ports line up.
 */
package com.bratavan.nodes.klaviyo.operation.getdatasource;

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

class GetDataSourceNodeModel extends WebUINodeModel<GetDataSourceNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetDataSourceNodeModel.class);

	protected GetDataSourceNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetDataSourceNodeSettings.class);
	}

	protected GetDataSourceNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetDataSourceNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec, final GetDataSourceNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default config supplies the base URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/data-sources/{id}";
		// `String.valueOf` would turn a null id into "null", but `validateSettings` in `configure`
		// rejects a null or empty id.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// The server URL plus path must form an absolute http(s) URL, because `HttpUrl.parse`
		// returns null otherwise.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (modelSettings.fieldsDataSourceEnabled) {
			// Each selected value becomes its own repeated query parameter, so choosing title and
			// description yields `fields[data-source]=title&fields[data-source]=description`; when
			// the toggle is off, the list is ignored even if it is filled.
			Arrays.stream(modelSettings.fieldsDataSource).forEach(value -> urlBuilder.addQueryParameter("fields[data-source]", value.text));
		}

		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		OkHttpClient client = new OkHttpClient();

		// The config's interceptors are added as application interceptors and logging as a network
		// interceptor, so the log shows the request as sent, with the Authorization value hidden.
		OkHttpClient.Builder clientBuilder = client.newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET carries no body, so the request body stays null.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// A non-2xx status becomes an `IOException` carrying the code, plus the response body text
		// when it is not empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// The table always comes first, and the input config object follows unchanged when a port
		// exists.
		if (getNrInPorts() == 0) {
		   return new PortObject[] {responseTable};
		} else {
		   return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetDataSourceNodeSettings modelSettings)
            throws InvalidSettingsException {
    	// Checking here makes a missing id, revision or format fail at configuration time instead
    	// of during the request.
    	modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
		   return new PortObjectSpec[] {responseSpec};
		} else {
		   return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
    }
}
