/*
 * Sends one POST request to the /api/catalog-variant-bulk-update-jobs path of a configured server
 * and turns the reply into a single output table. Connection settings come from the spec of an
 * optional first input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input port,
 * and that spec adds its interceptors to the HTTP client. configure validates the settings and
 * builds the output spec from the chosen response mapper, while execute makes the call. When an
 * input port exists, both methods also return the first input unchanged as a second output, so
 * their port layouts line up.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogvariants;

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

@SuppressWarnings("restriction")
class BulkUpdateCatalogVariantsNodeModel extends WebUINodeModel<BulkUpdateCatalogVariantsNodeSettings> {

	/**
	 * Receives the HTTP wire log from the logging interceptor below at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkUpdateCatalogVariantsNodeModel.class);

	protected BulkUpdateCatalogVariantsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, BulkUpdateCatalogVariantsNodeSettings.class);
	}

	protected BulkUpdateCatalogVariantsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, BulkUpdateCatalogVariantsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			BulkUpdateCatalogVariantsNodeSettings modelSettings) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port there is no connection object, so the shared default spec supplies
		// the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The cast expects the first input to carry a ConfigPortObjectSpec, and any other spec
			// type throws a ClassCastException here.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/catalog-variant-bulk-update-jobs";

		// HttpUrl.parse returns null for a malformed URL, and newBuilder then throws a
		// NullPointerException before any request is sent.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		// The body setting is sent as JSON. Without one, OkHttp still rejects a POST without a body,
		// so an empty body with no media type is sent.
		RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec gets the builder before build() because a built OkHttpClient cannot take
		// more interceptors.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor it logs the request as it goes on the wire, with full bodies at
		// BODY level, but it prints the Authorization header value as redacted.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		exec.setProgress("Sending request");
		String method = "POST";

		requestBuilder.method(method, requestBody);
		// String.valueOf turns a null revision into the text "null" instead of failing, but
		// configure has already rejected null or empty revisions.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");

		// Blocks the executing thread until the response headers arrive, or throws an IOException
		// on a network failure.
		Response response = call.execute();
		// Any status outside 200–299 fails the node, and the error body is added to the message: a
		// 404 with body {"errors":[]} gives "Encountered HTTP status 404: {"errors":[]}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();

			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

		// The mapper selected by resultFormat builds the table from the successful response, with
		// getResponseType as the type argument.
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// Passing inObjects[0] through lets downstream nodes reuse the same connection input.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			BulkUpdateCatalogVariantsNodeSettings modelSettings) throws InvalidSettingsException {
		// Fails before execution when revision or resultFormat is missing.
		modelSettings.validateSettings();

		// Uses the same mapper lookup and response type as execute, so the spec and the executed
		// table come from the same mapper.
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
