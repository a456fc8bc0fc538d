/*
 * Sends one GET request to the catalog-category bulk-delete-jobs endpoint and returns the response
 * as a table. The server URL comes from the config port, or from a default config when the node
 * has no input port. execute builds the URL from the optional query settings that are enabled and
 * builds an OkHttp client with the config's interceptors plus a debug body logger. It sends accept
 * and revision headers and throws on a non-success status before the chosen response mapper reads
 * the body. configure validates the settings and reports the mapper's spec; with an input port,
 * both methods also pass port 0 through as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjobs;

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

@SuppressWarnings("restriction")
class GetBulkDeleteCategoriesJobsNodeModel extends WebUINodeModel<GetBulkDeleteCategoriesJobsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkDeleteCategoriesJobsNodeModel.class);

	protected GetBulkDeleteCategoriesJobsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetBulkDeleteCategoriesJobsNodeSettings.class);
	}

	protected GetBulkDeleteCategoriesJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetBulkDeleteCategoriesJobsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetBulkDeleteCategoriesJobsNodeSettings modelSettings) throws Exception {
		// Without input ports the default config supplies the URL; otherwise the first input's
		// spec is cast, so port 0 must carry a ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/catalog-category-bulk-delete-jobs";

		// HttpUrl.parse yields null for a string it cannot parse, so newBuilder then throws before
		// any request is made.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (modelSettings.fieldsCatalogCategoryBulkDeleteJobEnabled) {
			// Each selected field adds its own repeated parameter under the same name, e.g. status
			// and created_at give two fields[catalog-category-bulk-delete-job] entries; OkHttp
			// percent-encodes the brackets.
			Arrays.stream(modelSettings.fieldsCatalogCategoryBulkDeleteJob).forEach(
					value -> urlBuilder.addQueryParameter("fields[catalog-category-bulk-delete-job]", value.text));
		}
		if (modelSettings.filterEnabled) {
			urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}
		if (modelSettings.pageCursorEnabled) {
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		HttpUrl url = urlBuilder.build();

		// A GET request must have no body, because OkHttp's Request.Builder.method rejects a body
		// for GET.
		RequestBody body = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors go on the builder before the logger is added.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor the logger sees headers added by earlier interceptors, which is
		// why Authorization is redacted even though it is not set in this method.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", body);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Synchronous call that blocks the node's execution thread until the response arrives.
		Response response = call.execute();

		// isSuccessful covers codes 200 to 299; e.g. a 404 with body "x" becomes "Encountered HTTP
		// status 404: x", and an empty body leaves only the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String errorMessage = response.body().string();
			if (errorMessage != null && !errorMessage.isEmpty()) {
				message = message + ": " + errorMessage;
			}
			throw new IOException(message);
		}

		// The mapper chosen by resultFormat reads the body, using the same media type that was
		// sent as accept.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// The output count and order must match configure: the response table first, then the
		// unchanged config input when there is one.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetBulkDeleteCategoriesJobsNodeSettings modelSettings) throws InvalidSettingsException {
		// Invalid settings stop configuration here, before any output spec is computed.
		modelSettings.validateSettings();
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
