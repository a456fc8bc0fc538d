/*
 * Posts a request that assigns a template to a campaign message and turns the response into a node
 * output table. The endpoint path is fixed, so no settings value goes into the URL; the settings
 * supply only the body, the revision and the accept type. When the node has an input port, the
 * config input provides the server URL and client interceptors. Both configure and execute pass
 * that input through as a second output, so the two agree on port shape.
 */
package com.bratavan.nodes.klaviyo.operation.assigntemplatetocampaignmessage;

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

class AssignTemplateToCampaignMessageNodeModel extends WebUINodeModel<AssignTemplateToCampaignMessageNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(AssignTemplateToCampaignMessageNodeModel.class);

	protected AssignTemplateToCampaignMessageNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, AssignTemplateToCampaignMessageNodeSettings.class);
	}

	protected AssignTemplateToCampaignMessageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, AssignTemplateToCampaignMessageNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final AssignTemplateToCampaignMessageNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default config is used. Otherwise the first input's spec must
		// be a ConfigPortObjectSpec, or the cast throws.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/campaign-message-assign-template";

		HttpUrl.Builder urlBuilder;
		// HttpUrl.parse yields null when serverUrl + path is not an http or https URL, and
		// newBuilder then throws.
		urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();
		byte[] bodyBytes = new byte[0];

		// A null body is sent as zero bytes with no content type, because POST needs some request
		// body. Otherwise the text is sent as application/json.
		RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(bodyBytes, null);

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Full request and response bodies go to the debug log with Authorization masked. Because
		// it is registered last, as a network interceptor, it sees the request after the config
		// spec's interceptors have acted.
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logging);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The accept value comes from getResponseType, application/vnd.api+json, which is the same
		// type handed to the mapper below. header replaces any earlier value of the same name.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Statuses outside 200–299 become an IOException carrying the code and, if non-empty, the
		// error body, for example "Encountered HTTP status 400: <body>".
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
			final AssignTemplateToCampaignMessageNodeSettings modelSettings) throws InvalidSettingsException {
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
