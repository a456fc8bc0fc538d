/*
 * Sends one GET request for a campaign recipient estimation job and turns the reply into a table.
 * execute takes the server URL and interceptors from the optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. It puts the id into the path, adds
 * any optional field query parameters, and sends accept and revision headers. It then passes the
 * response to the mapper chosen in the settings. configure checks the settings and returns that
 * mapper's spec. Both methods give the same layout: the response table first, then the input
 * config passed through.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimationjob;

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

class GetCampaignRecipientEstimationJobNodeModel
		extends WebUINodeModel<GetCampaignRecipientEstimationJobNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCampaignRecipientEstimationJobNodeModel.class);

	protected GetCampaignRecipientEstimationJobNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetCampaignRecipientEstimationJobNodeSettings.class);
	}

	protected GetCampaignRecipientEstimationJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetCampaignRecipientEstimationJobNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetCampaignRecipientEstimationJobNodeSettings modelSettings) throws Exception {

		// With no input port the default spec supplies URL and interceptors; otherwise the first
		// input must hold a ConfigPortObjectSpec or the cast fails.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/campaign-recipient-estimation-jobs/{id}";

		// The id goes through the path-component encoder before it replaces the {id} placeholder;
		// configure's validateSettings has already rejected a null or empty id.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// HttpUrl.parse returns null for text it cannot parse as a URL, so a malformed server URL
		// stops here before any request is sent.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Each selected field becomes its own repeated query parameter; while the toggle is off
		// nothing is added, even if the array still holds entries.
		if (modelSettings.fieldsCampaignRecipientEstimationJobEnabled) {
			Arrays.stream(modelSettings.fieldsCampaignRecipientEstimationJob).forEach(value -> {
				urlBuilder.addQueryParameter("fields[campaign-recipient-estimation-job]", value.text);
			});
		}

		final HttpUrl url = urlBuilder.build();

		// GET carries no body, and OkHttp refuses a non-null body for GET, so this must stay null.
		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		// As a network interceptor the logger sees each request as it goes out. Bodies are logged
		// in full at debug level, but the Authorization header value is redacted.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", modelSettings.getResponseType());

		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the server answers or the client gives up, in which case execute throws an
		// IOException.
		final Response response = call.execute();

		// Any status outside 200 to 299 stops execution; for example a 404 with body {"errors":[]}
		// becomes the message Encountered HTTP status 404: {"errors":[]}.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Only successful responses reach the mapper, which gets the same media type that was sent
		// as the accept header.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// This order must match what configure returns: the response table first, then the
		// untouched input config.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetCampaignRecipientEstimationJobNodeSettings modelSettings) throws InvalidSettingsException {

		// Runs before the spec is built, so a missing id, revision or format stops configuration
		// with its own message.
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

}
