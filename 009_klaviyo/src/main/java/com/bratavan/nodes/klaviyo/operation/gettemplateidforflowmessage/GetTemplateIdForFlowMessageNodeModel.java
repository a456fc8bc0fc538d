/*
 * Fetches a flow message's template relationship with a single GET request and maps the reply to a
 * KNIME table. configure validates the settings and takes the output spec from the selected
 * response mapper. execute joins the config's base URL with a path built from the id, then sends
 * the request through an OkHttp client with the config's interceptors and a debug logger. A
 * successful response is handed to the same mapper. When the node has an input port, its config
 * object is returned unchanged as a second output in both methods.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateidforflowmessage;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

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

class GetTemplateIdForFlowMessageNodeModel
		extends
		WebUINodeModel<GetTemplateIdForFlowMessageNodeSettings> {
	
	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(GetTemplateIdForFlowMessageNodeModel.class);
	
	protected GetTemplateIdForFlowMessageNodeModel(
			final WebUINodeConfiguration config) {
		super(config, GetTemplateIdForFlowMessageNodeSettings.class);
	}
	
	protected GetTemplateIdForFlowMessageNodeModel(
			final PortType[] inPortTypes,
			final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetTemplateIdForFlowMessageNodeSettings.class);
	}
	
	@Override
	protected PortObject[] execute(final PortObject[] portObjects,
			final ExecutionContext execContext,
			final GetTemplateIdForFlowMessageNodeSettings modelSettings)
			throws Exception {
		// Without an input port the default config applies; with one, the first input's spec must
		// be a ConfigPortObjectSpec, or the cast throws.
		final ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0
				? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) portObjects[0].getSpec();
		
		final String serverUrl = configPortObjectSpec.getUrl();
		// The id is encoded before it replaces the placeholder; an id such as abc, which the
		// encoding leaves alone, yields /api/flow-messages/abc/relationships/template.
		final String path = "/api/flow-messages/{id}/relationships/template".replace("{id}",
				Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final HttpUrl.Builder urlBuilder = HttpUrl
				.parse(serverUrl + path)
				.newBuilder();
		
		final HttpUrl url = urlBuilder.build();
		RequestBody body = null;
		
		final OkHttpClient.Builder clientBuilder = new OkHttpClient()
				.newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		// Because it is added after the config's interceptors, this logger records the request as
		// they left it, with headers and bodies at debug level and the Authorization value hidden.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();
		
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		execContext.setProgress("Sending request");
		requestBuilder.method("GET", body);
		requestBuilder.header("accept",
				modelSettings.getResponseType());
		// configure's validateSettings has already rejected an empty revision, so this header is
		// never blank.
		requestBuilder.header("revision",
				String.valueOf(modelSettings.revision));
		
		final Request request = requestBuilder.build();
		
		final Call call = client.newCall(request);
		execContext.setProgress("Receiving response");
		final Response response = call.execute();
		
		// Statuses outside 200 to 299 raise an IOException, and a non-empty body is appended, e.g.
		// Encountered HTTP status 401: followed by the error text.
		if (!response.isSuccessful()) {
			String errorMessage = "Encountered HTTP status " + response.code();
			final String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				errorMessage += ": " + responseBody;
			}
			throw new IOException(errorMessage);
		}
		
		BufferedDataTable table = modelSettings.getResponseMapper().getTable(
				execContext, response,
				modelSettings.getResponseType());
		
		// The config object is passed through unchanged; configure keeps its specs in this same
		// order.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { table };
		}
		return new PortObject[] { table, portObjects[0] };
	}
	
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] portObjectSpecs,
			final GetTemplateIdForFlowMessageNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Invalid settings end configuration here, before any mapper is resolved.
		modelSettings.validateSettings();
		
		DataTableSpec spec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { spec };
		}
		return new PortObjectSpec[] { spec, portObjectSpecs[0] };
	}
	
}
