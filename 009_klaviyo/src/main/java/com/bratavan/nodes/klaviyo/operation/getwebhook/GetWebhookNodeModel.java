/*
 * Sends one HTTP GET for a single webhook record and turns the response into a KNIME table.
 * execute reads the server URL and client interceptors from the optional configuration input, or
 * from a default spec when the node has no input port. It then builds the URL from the settings,
 * sends the request with OkHttp and hands the response to the mapper chosen in the settings.
 * configure runs the same settings checks and mapper lookup to publish output specs. Both methods
 * emit the response table first and, when an input port exists, pass the input through second.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhook;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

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

/**
 * This is the model implementation of GetWebhook. Klaviyo API.
 *
 *
 */
class GetWebhookNodeModel extends WebUINodeModel<GetWebhookNodeSettings> {

	/**
	 * Receives the HTTP wire log from the interceptor built in execute; every message is written
	 * at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWebhookNodeModel.class);

	/**
	 * Constructor for the node model.
	 *
	 * @param configuration the node configuration
	 */
	protected GetWebhookNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetWebhookNodeSettings.class);
	}

	/**
	 * Constructor for the node model.
	 *
	 * @param inPorts the input port types
	 * @param outPorts the output port types
	 */
	protected GetWebhookNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetWebhookNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetWebhookNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node uses the default connection spec; otherwise the first
        // input's spec is cast to ConfigPortObjectSpec, and a spec of any other type makes the
        // cast throw ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

		var path = "/api/webhooks/{id}";

		// The id goes through Utils.encodeUrlPathComponent before it replaces the literal {id}
		// text, so an id of abc gives /api/webhooks/abc.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each selected value becomes its own repeated fields[webhook] query parameter, so
		// choosing name and enabled adds two parameters; while the toggle is off the list is
		// ignored even if it holds entries.
		if (modelSettings.fieldsWebhookEnabled) {
			java.util.Arrays.stream(modelSettings.fieldsWebhook).forEach(value -> urlBuilder.addQueryParameter("fields[webhook]", value.text));
		}

		if (modelSettings.includeEnabled) {
			java.util.Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
		}

		final var url = urlBuilder.build();

		// OkHttp rejects a body on GET, so the body passed to method() stays null.
		RequestBody requestBody = null;
		final var clientBuilder = new OkHttpClient().newBuilder();
        // The spec's own interceptors are registered on the builder before the logging interceptor
        // is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add logging interceptor
        final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes out, after application
        // interceptors have run, and at BODY level it logs full request and response bodies.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header uses the same media type that is later passed to the mapper, so the
		// request and the parsing agree.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		final var response = call.execute();
		// Any status outside 200 to 299 fails the node with an IOException naming the code and,
		// when the body is non-empty, the body too, for example "Encountered HTTP status 404: "
		// followed by the error JSON.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var body = response.body().string();
			if ((body != null) && !body.isEmpty()) {
				message = message + ": " + body;
			}
			throw new IOException(message);
		}

		final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// The output order here must match configure: the response table comes first, then the
		// input object unchanged.
		if (getNrInPorts() == 0) {
			return new org.knime.core.node.port.PortObject[] { responseTable };
		} else {
			return new org.knime.core.node.port.PortObject[] { responseTable,
					inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetWebhookNodeSettings modelSettings) throws InvalidSettingsException {
		// Missing Id, Revision or Result Format stops the node here, before execution.
		modelSettings.validateSettings();

		// The spec comes from the same mapper that execute uses, so the declared columns match the
		// produced table.
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new org.knime.core.node.port.PortObjectSpec[] { responseSpec };
		} else {
			return new org.knime.core.node.port.PortObjectSpec[] {
					responseSpec, inSpecs[0] };
		}
	}

}
