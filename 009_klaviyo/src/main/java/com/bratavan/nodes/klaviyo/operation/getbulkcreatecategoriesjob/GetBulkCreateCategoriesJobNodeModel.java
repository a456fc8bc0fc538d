/*
 * Fetches one catalog-category bulk-create job by id with a single GET request and turns the reply
 * into a KNIME table. The connection spec comes from the optional first input port, or a default
 * spec when the node has no inputs, and supplies the base URL and client interceptors. execute
 * builds the path and query from the settings, sends the request with debug logging, fails on a
 * non-success status, and hands the response to the mapper chosen in the settings. configure
 * validates the same settings and reports that mapper's table spec; both methods add the input as
 * a second output when an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjob;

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

class GetBulkCreateCategoriesJobNodeModel extends WebUINodeModel<GetBulkCreateCategoriesJobNodeSettings> {

	// Standard KNIME logger (visible in the KNIME console/log)
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkCreateCategoriesJobNodeModel.class);

	protected GetBulkCreateCategoriesJobNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetBulkCreateCategoriesJobNodeSettings.class);
	}

	protected GetBulkCreateCategoriesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetBulkCreateCategoriesJobNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetBulkCreateCategoriesJobNodeSettings modelSettings) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port there is no connection object to read, so the shared default spec
		// supplies the base URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String server = configPortObjectSpec.getUrl();
		String urlPath = "/api/catalog-category-bulk-create-jobs/{job_id}";
		// The id replaces the {job_id} placeholder only after passing through
		// Utils.encodeUrlPathComponent, so encoding happens before the full URL string is parsed.
		urlPath = urlPath.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(server + urlPath).newBuilder();
		// Each selected value is added as its own repeated query parameter, so choosing status and
		// errors sends this parameter name twice; with the toggle off the array is skipped even if
		// it holds entries.
		if (modelSettings.fieldsCatalogCategoryBulkCreateJobEnabled) {
			Arrays.stream(modelSettings.fieldsCatalogCategoryBulkCreateJob)
					.forEach(value -> urlBuilder.addQueryParameter("fields[catalog-category-bulk-create-job]", value.text));
		}
		if (modelSettings.fieldsCatalogCategoryEnabled) {
			Arrays.stream(modelSettings.fieldsCatalogCategory)
					.forEach(value -> urlBuilder.addQueryParameter("fields[catalog-category]", value.text));
		}
		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include)
					.forEach(value -> urlBuilder.addQueryParameter("include", value.text));
		}
		final HttpUrl url = urlBuilder.build();

		// OkHttp's Request.Builder.method rejects a non-null body for GET, so null is required
		// here.
		final RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Add logging interceptor with KNIME LOGGER (appears in KNIME log)
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs full request and response bodies at debug level; the Authorization
		// header value is masked in that output.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		exec.setProgress("Sending request");

		// request body
		requestBuilder.method("GET", requestBody);

		// header params
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		// execute HTTP call
		exec.setProgress("Receiving response");

		final Response response = call.execute();
		// isSuccessful covers codes 200 to 299; any other status reads the error body into the
		// message and fails the node, so a 404 with an empty body yields just "Encountered HTTP
		// status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// The returned array must match the port layout: with an input port, the input object is
		// passed on unchanged as the second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}

		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetBulkCreateCategoriesJobNodeSettings modelSettings) throws InvalidSettingsException {

		// Validation here stops an empty job id or revision before execute; the spec then comes
		// from the same mapper execute uses.
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}

		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
