/*
 * Fetches one catalog-category bulk-delete job by its id with an HTTP GET and turns the response
 * into a table. configure validates the settings and asks the chosen response mapper for the
 * output spec. execute builds the URL from the config's base URL, the encoded job id and optional
 * sparse-field parameters, sends it through an OkHttp client, and hands a successful response to
 * that same mapper. When an input port exists, its config object is passed through as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjob;

import com.bratavan.nodes.klaviyo.Utils;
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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetBulkDeleteCategoriesJobNodeModel extends WebUINodeModel<GetBulkDeleteCategoriesJobNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkDeleteCategoriesJobNodeModel.class);

	protected GetBulkDeleteCategoriesJobNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetBulkDeleteCategoriesJobNodeSettings.class);
	}

	protected GetBulkDeleteCategoriesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetBulkDeleteCategoriesJobNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
									final GetBulkDeleteCategoriesJobNodeSettings modelSettings) throws Exception {

		// With no input port the default config is used; otherwise the first input's spec supplies
		// the base URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 //
				? ConfigPortObjectSpec.DEFAULT //
				: ((ConfigPortObjectSpec) inObjects[0].getSpec());

		String url = configPortObjectSpec.getUrl();
		
		String path = "/api/catalog-category-bulk-delete-jobs/{job_id}";

		path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));

		// HttpUrl.parse returns null for a malformed base URL, so newBuilder would then throw a
		// NullPointerException.
		final HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(url + path).newBuilder();

		//handle query parameter expressed as exploded param
		if (modelSettings.fieldsCatalogCategoryBulkDeleteJobEnabled) {
			// Each selected name adds a repeated query parameter, e.g. status and created_at give
			// fields[catalog-category-bulk-delete-job]=status&fields[catalog-category-bulk-delete-job]=created_at;
			// when the toggle is off the stored list is ignored.
			Arrays.stream(modelSettings.fieldsCatalogCategoryBulkDeleteJob)
			.forEach(value -> httpUrlBuilder.addQueryParameter("fields[catalog-category-bulk-delete-job]", value.text));
		}

		final HttpUrl httpUrl = httpUrlBuilder.build();

		// OkHttp requires a null body for GET in Request.Builder.method.
		RequestBody body = null;

		final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(builder);

		// Added as a network interceptor after the config's interceptors, so it logs the request
		// as actually sent, with the Authorization header redacted.
		final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		builder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient httpClient = builder.build();

		final Request.Builder httpRequestBuilder = new Request.Builder();

		httpRequestBuilder.url(httpUrl);
		exec.setProgress("Sending request");

		httpRequestBuilder.method("GET", body);

		httpRequestBuilder.header("accept", modelSettings.getResponseType());
		httpRequestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request httpRequest = httpRequestBuilder.build();

		final Call call = httpClient.newCall(httpRequest);

		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// For a non-2xx status the body text is appended, e.g. "Encountered HTTP status 404:
		// {...}", and the node fails.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if(bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper selected by resultFormat builds the table, matching the spec configure
		// returned.
		final var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObject[] {table}//
				: new PortObject[] {table, inObjects[0]};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetBulkDeleteCategoriesJobNodeSettings modelSettings) throws InvalidSettingsException {

		// Fails at configure time on a missing job id, revision or result format, before any
		// request is sent.
		modelSettings.validateSettings();

		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		// Mirrors execute's outputs: the mapper spec, plus the input config spec when an input
		// port exists.
		return getNrInPorts() == 0 ? new PortObjectSpec[] {spec}//
				: new PortObjectSpec[] {spec, inSpecs[0]};
	}
}
