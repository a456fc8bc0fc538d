/*
 * Sends one POST to the profiles path of a configured server and returns the response as a table.
 * execute takes the server URL and interceptors from the config spec on input port 0, or a default
 * spec when the node has no input port, adds the additional-fields query parameters, the body and
 * the accept and revision headers, then maps a successful response through the mapper chosen in
 * the settings. configure validates the settings and produces the same output shape as execute:
 * the response table, followed by the input config when an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.createprofile;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

@SuppressWarnings("restriction")
class CreateProfileNodeModel extends WebUINodeModel<CreateProfileNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateProfileNodeModel.class);

	protected CreateProfileNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, CreateProfileNodeSettings.class);
	}

	protected CreateProfileNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, CreateProfileNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
			CreateProfileNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the node runs against the default config spec; otherwise port 0 must
		// carry a ConfigPortObjectSpec, or the cast fails.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/profiles";
		HttpUrl url;
		{
			// Concatenation, so serverUrl must not end with a slash if the path is to be joined
			// cleanly.
			HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
			// Each entry adds its own repeated parameter: two entries give
			// additional-fields[profile]=subscriptions and
			// additional-fields[profile]=predictive_analytics; when the checkbox is off, none is
			// sent, whatever the array holds.
			if (modelSettings.additionalFieldsProfileEnabled) {
				Arrays.stream(modelSettings.additionalFieldsProfile) //
						.forEach(value -> urlBuilder.addQueryParameter("additional-fields[profile]", value.text));
			}
			url = urlBuilder.build();
		}

		// The body setting is sent as JSON. Without one, OkHttp still rejects POST without a body, so
		// an empty one is sent: zero bytes with no content type.
		RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec adds its interceptors before the logger, so the logger sees the request
		// after they ran.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// A network interceptor logging at BODY level writes headers and bodies to the debug log,
		// with the Authorization value redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder;
		Request request;
		{
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);

			exec.setProgress("Sending request");
			requestBuilder.method("POST", requestBody);
			// Asks for the media type that getResponseType also hands to the mapper, so the
			// parsing matches what was requested.
			requestBuilder.header("accept", modelSettings.getResponseType());
			// String.valueOf would send "null" for a null revision; configure runs
			// validateSettings first, which rejects that.
			requestBuilder.header("revision", String.valueOf(modelSettings.revision));
			request = requestBuilder.build();
		}

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocking call on the executing thread.
		Response response = call.execute();
		// Any non-2xx status aborts execution; the body text, when not empty, is appended to the
		// status, as in "Encountered HTTP status 400: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString;
			bodyString = response.body().string();

			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper selected by resultFormat turns the successful response into the output table.
		BufferedDataTable responseTable = modelSettings.getResponseMapper() //
				.getTable(exec, response, modelSettings.getResponseType());

		// The incoming config object is passed through as the second output so further nodes can
		// reuse it.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, CreateProfileNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Runs before execute, so invalid settings stop the node early; the returned specs must
		// match the count and order of execute's outputs.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper() //
				.getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
