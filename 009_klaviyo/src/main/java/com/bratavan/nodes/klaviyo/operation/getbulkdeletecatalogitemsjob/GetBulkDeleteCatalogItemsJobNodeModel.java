/*
 * Fetches one catalog-item bulk-delete job by its id with an HTTP GET and turns the reply into a
 * KNIME table. execute gets the server URL and the client interceptors from the optional config
 * input port, or from a default spec when the node has no input port. It then builds the path and
 * the optional sparse-fields query, sends the request with accept and revision headers, and passes
 * a successful response to the mapper chosen in the settings. configure validates the settings and
 * announces the same port layout that execute returns: the response table first, then the config
 * input passed through when that port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjob;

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

/**
 * Node model of the "GetBulkDeleteCatalogItemsJob" node.
 */

class GetBulkDeleteCatalogItemsJobNodeModel
		extends
			WebUINodeModel<GetBulkDeleteCatalogItemsJobNodeSettings> {

	/**
	 * Receives the HTTP logging interceptor's output, written at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(GetBulkDeleteCatalogItemsJobNodeModel.class);

	protected GetBulkDeleteCatalogItemsJobNodeModel(
			final WebUINodeConfiguration config) {
		super(config, GetBulkDeleteCatalogItemsJobNodeSettings.class);
	}

	protected GetBulkDeleteCatalogItemsJobNodeModel(
			final PortType[] additionalInPorts,
			final PortType[] additionalOutPorts) {
		super(additionalInPorts, additionalOutPorts,
				GetBulkDeleteCatalogItemsJobNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec,
			final GetBulkDeleteCatalogItemsJobNodeSettings modelSettings)
			throws Exception {
		// The config spec supplies the base URL and the interceptors, which are added to the
		// client below.
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/catalog-item-bulk-delete-jobs/{job_id}";
		// The job id goes through Utils.encodeUrlPathComponent before it replaces the placeholder
		// in the path.
		path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each chosen field name becomes its own repeated query parameter, so choosing status and
		// errors adds the fields parameter twice, once per value.
		if (modelSettings.fieldsCatalogItemBulkDeleteJobEnabled) {
			Arrays.stream(modelSettings.fieldsCatalogItemBulkDeleteJob).forEach(value -> {
				urlBuilder.addQueryParameter("fields[catalog-item-bulk-delete-job]", value.text);
			});
		}
		HttpUrl url = urlBuilder.build();

		// A GET must carry no body, and OkHttp's Request.Builder.method rejects a non-null body
		// for GET.
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// The interceptor is added as a network interceptor, so it logs the request as it is sent.
		// At BODY level it would also print headers, so Authorization is redacted.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers.
		final Response response = call.execute();
		// A non-2xx status fails the node with an IOException whose message holds the status code
		// and any error body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// When an input port exists, the second output forwards the input config object unchanged,
		// so later nodes can reuse the same connection settings.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		}
		else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	/**
	 * Must return specs in the same order and count as execute returns port objects.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetBulkDeleteCatalogItemsJobNodeSettings modelSettings)
			throws InvalidSettingsException {
		modelSettings.validateSettings();
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		}
		else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}
}
