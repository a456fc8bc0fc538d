/*
 * Sends a PATCH request for one tag and turns the response into a KNIME table. execute builds the
 * URL from the connection spec's base URL and the encoded id. It sends the body setting with a
 * revision header through an OkHttp client that logs traffic at debug level. A non-success status
 * becomes an exception; otherwise the response goes to the mapper chosen in the settings.
 * configure validates the settings and predicts the same output layout that execute returns.
 */
package com.bratavan.nodes.klaviyo.operation.updatetag;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * The input port is optional. With no input, the model falls back to ConfigPortObjectSpec.DEFAULT
 * and emits only the response table. Otherwise it also passes the input object on unchanged as a
 * second output.
 */
@SuppressWarnings("restriction")
class UpdateTagNodeModel extends WebUINodeModel<UpdateTagNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateTagNodeModel.class);

	protected UpdateTagNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, UpdateTagNodeSettings.class);
	}

	protected UpdateTagNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, UpdateTagNodeSettings.class);
	}

	/** {@inheritDoc} */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
		final UpdateTagNodeSettings modelSettings) throws Exception {
		// A connected input's spec is cast to ConfigPortObjectSpec, so the port must carry that
		// spec type or the cast throws ClassCastException.
		final var configPortObjectSpec =
			getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();
		// serverUrl is joined to the path by plain concatenation, so any trailing slash in it
		// carries into the URL. The id is passed through Utils.encodeUrlPathComponent before it
		// replaces {id}, and String.valueOf would turn a null id into the text "null".
		String path = "/api/tags/{id}";
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final var url = urlBuilder.build();
		// The body setting is sent as JSON. OkHttp rejects a PATCH without a body, so an empty body
		// with no media type is sent when it is null.
		final var requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);
		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Body-level logging sends headers and payloads to the node logger at debug level, and
		// redacting Authorization keeps that header's value out of the log. It is registered as a
		// network interceptor after the spec has added its own interceptors.
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final var client = clientBuilder.build();
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);
		// The revision setting goes out on every request; configure has already rejected it when
		// it is null or empty.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		final var response = call.execute();
		// isSuccessful holds only for codes 200 to 299. For any other code the body text is
		// appended when non-empty, e.g. a 404 with body {"errors":[]} yields "Encountered HTTP
		// status 404: {"errors":[]}".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}
		// Reached only on success; the mapper selected by resultFormat reads the response and
		// builds the output table.
		final var responseTable =
			modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	/** {@inheritDoc} */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final UpdateTagNodeSettings modelSettings)
		throws InvalidSettingsException {
		// Validation runs before getResponseMapper, so a missing Result Format surfaces as
		// InvalidSettingsException rather than the NoSuchElementException that the mapper lookup
		// would throw.
		modelSettings.validateSettings();
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}
}
