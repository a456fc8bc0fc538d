/*
 * Sends one GET request for the properties of a single metric and turns the reply into a KNIME
 * table. configure validates the settings and takes the output spec from the chosen response
 * mapper. execute builds the URL from the config's server URL, the encoded id and any enabled
 * field filters, then sends it through an OkHttp client that carries the config's interceptors
 * plus debug logging, and gives a successful response to the same mapper. When a config input port
 * exists, its object is passed through as a second output, so both methods build the same port
 * layout.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertiesformetric;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetPropertiesForMetricNodeModel extends WebUINodeModel<GetPropertiesForMetricNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPropertiesForMetricNodeModel.class);

	protected GetPropertiesForMetricNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetPropertiesForMetricNodeSettings.class);
	}

	protected GetPropertiesForMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetPropertiesForMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetPropertiesForMetricNodeSettings modelSettings) throws Exception {

		// Without an input port the built-in default config supplies the server URL and
		// interceptors; otherwise port 0 must hold a ConfigPortObjectSpec or the cast fails.
		final var configPortObjectSpec =
			getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();

		final var serverUrl = configPortObjectSpec.getUrl();

		var path = "/api/metrics/{id}/metric-properties";
		// The id is run through Utils.encodeUrlPathComponent before it replaces the placeholder;
		// with id "abc" the path becomes "/api/metrics/abc/metric-properties".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each selected value becomes its own repeated query parameter, so choosing "label" and
		// "property" for fields adds fields[metric-property] twice; when a toggle is off its list
		// is ignored even if it holds values.
		if (modelSettings.additionalFieldsMetricPropertyEnabled) {
			Arrays.stream(modelSettings.additionalFieldsMetricProperty).forEach(value -> //
			urlBuilder.addQueryParameter("additional-fields[metric-property]", value.text));
		}
		if (modelSettings.fieldsMetricPropertyEnabled) {
			Arrays.stream(modelSettings.fieldsMetricProperty).forEach(value -> //
			urlBuilder.addQueryParameter("fields[metric-property]", value.text));
		}
		final var url = urlBuilder.build();

		RequestBody body = null;

		final var client = new OkHttpClient();
		final var clientBuilder = client.newBuilder();

		// Interceptors supplied by the config are added to this builder, so every call made
		// through okClient passes through them.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs full request and response bodies at debug level, with the Authorization header
		// value redacted from the output.
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var okClient = clientBuilder.build();

		final var builder = new Request.Builder();
		builder.url(url);
		exec.setProgress("Sending request");

		// OkHttp rejects a non-null body for GET, so the null body above is required here.
		builder.method("GET", body);
		// The accept value is the fixed media type from the settings, and the same value later
		// tells the mapper how to read the body.
		builder.header("accept", modelSettings.getResponseType());
		builder.header("revision", String.valueOf(modelSettings.revision));

		final var request = builder.build();
		final var call = okClient.newCall(request);
		exec.setProgress("Receiving response");

		final var response = call.execute();
		// For a non-success status the body is read and, when non-empty, appended to the message,
		// e.g. "Encountered HTTP status 404: {...}".
		if(!response.isSuccessful()) {
			var errorMsg = "Encountered HTTP status " + response.code();
			var responseBody = response.body().string();
			if(responseBody != null && !responseBody.isEmpty()) {
				errorMsg += ": " + responseBody;
			}
			throw new IOException(errorMsg);
		}
		final var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// The returned array must match the ports that configure declared: the table alone, or the
		// table plus the unchanged config input.
		if (getNrInPorts() == 0) {
			return new PortObject[] { table };
		}
		return new PortObject[]{ table, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetPropertiesForMetricNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validation runs first, so execute only sees settings with a non-empty id, revision and
		// result format.
		modelSettings.validateSettings();
		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { spec };
		}
		return new PortObjectSpec[]{ spec, inSpecs[0] };
	}
}
