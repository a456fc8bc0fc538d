/*
 * Sends one GET request that fetches the tag relationships of a campaign and turns the response
 * into an output table. Connection details come from an optional configuration input, and a
 * default configuration is used when the node has no input port. configure validates the settings
 * and derives the output spec from the chosen mapper. execute builds the URL, client and headers,
 * runs the call and maps the body with that same mapper. When an input port exists, its
 * configuration object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforcampaign;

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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

@SuppressWarnings("restriction")
class GetTagIdsForCampaignNodeModel extends WebUINodeModel<GetTagIdsForCampaignNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagIdsForCampaignNodeModel.class);

	protected GetTagIdsForCampaignNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetTagIdsForCampaignNodeSettings.class);
	}

	protected GetTagIdsForCampaignNodeModel(final PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetTagIdsForCampaignNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec,
			final GetTagIdsForCampaignNodeSettings modelSettings) throws Exception {
		// With no input port the default config applies; otherwise the first input's spec must be
		// a ConfigPortObjectSpec, or the cast fails.
		var configPortObjectSpec = getNrInPorts() == 0 ?
			ConfigPortObjectSpec.DEFAULT :
			(ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/campaigns/{id}/relationships/tags";
		// The id is encoded as one path segment, so id "123" yields
		// "/api/campaigns/123/relationships/tags". String.valueOf turns a null id into "null", and
		// validateSettings rejects a null id in configure.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		OkHttpClient client = new OkHttpClient();
		// A derived builder lets the configuration add its own interceptors without changing the
		// base client.
		var clientBuilder = client.newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// Added as a network interceptor, so it logs the request as sent, including headers added
		// by the configuration's interceptors.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// A GET carries no body, so requestBody stays null.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives.
		Response response = call.execute();
		// Any status outside 200 to 299 fails the node; a 404 with body text, for example, gives
		// "Encountered HTTP status 404: " followed by that text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// Output order matches configure: the table first, then the passed-through config.
		return getNrInPorts() == 0 ?
			new PortObject[] { responseTable } :
			new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetTagIdsForCampaignNodeSettings modelSettings) throws InvalidSettingsException {
		// Runs before the mapper lookup, so an empty resultFormat is reported with a clear message
		// instead of a lookup failure.
		modelSettings.validateSettings();
		var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		return getNrInPorts() == 0 ?
			new PortObjectSpec[] { responseSpec } :
			new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
