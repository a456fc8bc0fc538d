/*
 * Sends one POST request to the catalog-category bulk-create jobs endpoint and turns the HTTP
 * response into the node's output table. configure validates the settings and predicts the output
 * specs. execute builds an OkHttp client, posts the body setting with a revision header, and hands
 * a successful response to the mapper chosen in the settings. Both methods use the same port
 * layout: the response first and, only when the node has an input port, the incoming config object
 * passed through second.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogcategories;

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

class BulkCreateCatalogCategoriesNodeModel extends WebUINodeModel<BulkCreateCatalogCategoriesNodeSettings> {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(BulkCreateCatalogCategoriesNodeModel.class);

	protected BulkCreateCatalogCategoriesNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, BulkCreateCatalogCategoriesNodeSettings.class);
	}

	protected BulkCreateCatalogCategoriesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, BulkCreateCatalogCategoriesNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final BulkCreateCatalogCategoriesNodeSettings modelSettings) throws Exception {

		// Without an input port, the default config spec supplies the server URL and interceptors.
		// With one, the spec of the first input object does, so the cast expects that port to
		// carry a ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) //
				? ConfigPortObjectSpec.DEFAULT //
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();

		final var path = "/api/catalog-category-bulk-create-jobs";
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final var url = urlBuilder.build();

		// The body setting is sent as JSON. Without one, OkHttp still rejects a POST with a null
		// body, so an empty body with no media type is passed instead.
		final RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[] {}, null);

		// create client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec registers its interceptors first. The logger is then added as a network
		// interceptor, which in OkHttp sees the request after application interceptors have run.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// BODY level writes headers and full bodies to the debug log, and redacting Authorization
		// keeps that header's value out of it.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// create request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// String.valueOf would turn a null revision into the text "null", but configure rejects a
		// null or empty revision through validateSettings.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// isSuccessful covers status codes 200 to 299. Any other code becomes an IOException that
		// appends a non-empty body, so a 404 with body text X reads "Encountered HTTP status 404:
		// X".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// This uses the same mapper and response type as configure, so the table matches the spec
		// predicted there.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final BulkCreateCatalogCategoriesNodeSettings modelSettings) throws InvalidSettingsException {
		// Validation runs here, so a missing revision or result format fails at configuration time
		// rather than during the request.
		modelSettings.validateSettings();
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		// This keeps the same order as execute: the response spec, then the input spec passed
		// through unchanged.
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
