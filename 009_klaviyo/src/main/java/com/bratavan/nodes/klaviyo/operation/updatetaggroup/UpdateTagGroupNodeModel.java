/*
 * Sends a PATCH request for one tag group and turns the response into a KNIME table. execute
 * builds the URL from the connection spec's base URL and the encoded id. It sends the body setting
 * as JSON with accept and revision headers through an OkHttp client that logs at debug level. A
 * non-success status becomes an exception; otherwise the response goes to the chosen mapper.
 * configure validates the settings and returns the same port layout that execute produces.
 */
package com.bratavan.nodes.klaviyo.operation.updatetaggroup;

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
 * The input port is optional. Without it the model uses ConfigPortObjectSpec.DEFAULT and returns
 * only the response table. With it, the input object is forwarded unchanged as a second output.
 */
@SuppressWarnings("restriction")
class UpdateTagGroupNodeModel extends WebUINodeModel<UpdateTagGroupNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateTagGroupNodeModel.class);

	protected UpdateTagGroupNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, UpdateTagGroupNodeSettings.class);
	}

	protected UpdateTagGroupNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, UpdateTagGroupNodeSettings.class);
	}

	/** {@inheritDoc} */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
		final UpdateTagGroupNodeSettings modelSettings) throws Exception {
		// The cast requires a connected input to carry a ConfigPortObjectSpec; any other spec type
		// throws ClassCastException here.
		final var configPortObjectSpec =
			getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();
		// The path is appended to serverUrl by plain concatenation, so a trailing slash there
		// carries into the URL. The id is passed through Utils.encodeUrlPathComponent before
		// replacing {id}.
		String path = "/api/tag-groups/{id}";
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final var url = urlBuilder.build();
		// The body setting is sent as JSON. OkHttp requires a body for PATCH, so an empty one with
		// no media type is sent when it is null.
		final var requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);
		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Body-level logging writes headers and payloads to the node logger at debug level, with
		// the Authorization value redacted. It is added as a network interceptor after the spec's
		// own interceptors.
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final var client = clientBuilder.build();
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);
		// The accept header and the mapper both take getResponseType, so the requested media type
		// is the one the mapper is given to parse.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		final var response = call.execute();
		// Any code outside 200 to 299 fails the node. A 422 with body {"errors":[]} gives
		// "Encountered HTTP status 422: {"errors":[]}"; an empty body leaves just the status text.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}
		// Runs only after a successful status; the mapper picked by resultFormat reads the
		// response into the output table.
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
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
		final UpdateTagGroupNodeSettings modelSettings) throws InvalidSettingsException {
		// Validating first turns a null or empty Result Format into InvalidSettingsException
		// before getResponseMapper could throw NoSuchElementException.
		modelSettings.validateSettings();
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}
}
