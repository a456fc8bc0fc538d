/*
 * Sends one HTTP PATCH to the items relationship of a catalog category and maps the reply into a
 * KNIME table. configure validates the settings and takes the output spec from the chosen response
 * mapper. execute reads the server URL and interceptors from the optional config input, or from
 * the default config when there is no input. It then sends the request synchronously, fails on an
 * unsuccessful status and converts a successful reply. A config input, when present, is forwarded
 * unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.updateitemsforcatalogcategory;

import com.bratavan.nodes.klaviyo.Utils;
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

class UpdateItemsForCatalogCategoryNodeModel extends WebUINodeModel<UpdateItemsForCatalogCategoryNodeSettings> {

	/**
	 * Target of the debug-level HTTP log produced by the logging interceptor in execute.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateItemsForCatalogCategoryNodeModel.class);

	protected UpdateItemsForCatalogCategoryNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, UpdateItemsForCatalogCategoryNodeSettings.class);
	}

	protected UpdateItemsForCatalogCategoryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, UpdateItemsForCatalogCategoryNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final UpdateItemsForCatalogCategoryNodeSettings modelSettings) throws Exception { // NOSONAR

		final ConfigPortObjectSpec configPortObjectSpec;
		// Zero input ports means the default config is used; otherwise the first input's spec is
		// cast to ConfigPortObjectSpec and throws ClassCastException if it is another type.
		if(getNrInPorts()==0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/catalog-categories/{id}/relationships/items";
		// The compound category id is encoded as one path component so that it stays in a single
		// segment; a null id is rejected earlier by validateSettings in configure.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// A malformed serverUrl plus path makes HttpUrl.parse return null and newBuilder throw
		// NullPointerException; the URL gets no query parameters.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		// The body setting is sent as JSON. OkHttp refuses a PATCH without a body, so an empty
		// body with no media type is sent when it is null.
		final RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config interceptors are added as application interceptors, so the network logging
		// interceptor sees the headers they add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
		// The full request and response bodies are logged, and the value of the Authorization
		// header is redacted.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("PATCH", requestBody);

		// The API revision is chosen per request through the revision header.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Synchronous call; network errors are thrown as IOException.
		final Response response = call.execute();

		// A status outside 200 to 299 becomes an IOException holding the status code, with the
		// response body text appended after a colon when it is not empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status "+response.code();
			final String bodyString = response.body().string();
			if(bodyString!=null && !bodyString.isEmpty()) {
				message +=": "+ bodyString;
			}
			throw new IOException(message);
		}

		// Reached only on success; the mapper converts the response using the type string from
		// getResponseType.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// The result shape matches configure: the table alone, or the table followed by the
		// forwarded config input.
		if(getNrInPorts()==0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final UpdateItemsForCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {

		// An invalid configuration fails here, so execute never runs with a missing id, revision
		// or result format.
		modelSettings.validateSettings();

		// Computed from the settings alone, so downstream nodes get the table spec without a
		// request being sent.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if(getNrInPorts()==0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}
}
