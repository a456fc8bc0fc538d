/*
 * Posts the body setting to the catalog-item bulk-create jobs endpoint and maps the HTTP response
 * to an output table. configure validates the settings and returns the mapper's spec. execute
 * resolves the server from the config port, sends the request through an OkHttp client with
 * logging, and fails on any non-2xx status. When the node has an input port, both methods append
 * the incoming config object as a second output after the response.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogitems;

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

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class BulkCreateCatalogItemsNodeModel extends WebUINodeModel<BulkCreateCatalogItemsNodeSettings> {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(BulkCreateCatalogItemsNodeModel.class);

	protected BulkCreateCatalogItemsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, BulkCreateCatalogItemsNodeSettings.class);
	}

	protected BulkCreateCatalogItemsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, BulkCreateCatalogItemsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final BulkCreateCatalogItemsNodeSettings modelSettings) throws Exception {

		// With no input port, ConfigPortObjectSpec.DEFAULT is used. Otherwise the first input's
		// spec is cast, so that port must deliver a ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) //
				? ConfigPortObjectSpec.DEFAULT //
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();

		final var path = "/api/catalog-item-bulk-create-jobs";
		// The path is joined to the server URL by plain string concatenation before OkHttp parses
		// the result.
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final var url = urlBuilder.build();

		// The body setting is sent as JSON. Without one, OkHttp still requires a non-null body for
		// POST, hence an empty one without media type.
		final RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[] {}, null);

		// create client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec go on the builder before the logger. Being a network
		// interceptor, the logger sees the request after application interceptors have changed it.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Full bodies are logged at debug level, but the Authorization header value is masked.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// create request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// configure rejects a null or empty revision, so this header normally carries the
		// configured text.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Only codes 200 to 299 pass. For example, status 422 with an empty body gives the message
		// "Encountered HTTP status 422", and a non-empty body is appended after a colon.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper and response type match those used in configure, so the output table fits the
		// predicted spec.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final BulkCreateCatalogItemsNodeSettings modelSettings) throws InvalidSettingsException {
		// Invalid settings raise InvalidSettingsException here, before any output spec is
		// computed.
		modelSettings.validateSettings();
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		// The input spec is passed through second, mirroring the object order returned by execute.
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
