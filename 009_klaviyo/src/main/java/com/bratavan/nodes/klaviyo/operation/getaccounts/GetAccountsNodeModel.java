/*
 * Fetches the accounts resource from the server named by an optional config input and returns the
 * response as a table. configure validates the settings and takes the output spec from the chosen
 * response mapper. execute builds the URL and adds the selected sparse fields as query parameters.
 * It then builds an OkHttp client with the config's interceptors plus a debug logger, sends a GET
 * and maps a successful response. When an input port exists, its spec or object is passed through
 * as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.getaccounts;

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

class GetAccountsNodeModel extends WebUINodeModel<GetAccountsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAccountsNodeModel.class);

	protected GetAccountsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetAccountsNodeSettings.class);
	}

	protected GetAccountsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetAccountsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetAccountsNodeSettings modelSettings) throws Exception {
		// Without an input port the default config is used; otherwise the first input's spec must
		// be a ConfigPortObjectSpec, or the cast fails.
		final ConfigPortObjectSpec configPortObjectSpec =
				(getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/accounts";
		// HttpUrl.parse returns null for a string it cannot parse, so an unparseable server URL
		// ends in a NullPointerException on this line.
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// The same key is repeated once per selected entry, so two entries give two
		// fields[account] parameters; a disabled toggle sends none even if entries exist.
		if (modelSettings.fieldsAccountEnabled) {
			Arrays.stream(modelSettings.fieldsAccount).forEach(value -> {
				urlBuilder.addQueryParameter("fields[account]", value.text);
			});
		}
		final HttpUrl url = urlBuilder.build();

		final RequestBody requestBody = null;

		// create rest client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors are added first, and the logger is registered as a network
		// interceptor, so it sees the request as finally sent.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level writes full request and response bodies to the debug log, which is why the
		// Authorization header value is masked.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		// build request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		// get response
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// For any non-2xx status the body text is appended to the status when non-empty, and the
		// node fails with an IOException instead of producing a table.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// map response
		final BufferedDataTable responseTable =
				modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// The output order matches configure: response table first, then the unchanged input.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetAccountsNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validating here makes a missing revision or format fail at configuration time, before
		// any request is sent.
		modelSettings.validateSettings();
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}
}
