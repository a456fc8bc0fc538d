/*
 * Updates one custom metric by sending a PATCH to its endpoint and turns the reply into a node
 * output table. execute resolves the server URL and interceptors from the optional config port,
 * assembles an OkHttp client with debug logging, runs the call synchronously and passes a
 * successful response to the selected mapper. configure validates the same settings and asks that
 * mapper for its spec without contacting the server. The number of input ports decides both the
 * source of the config and whether the config object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.updatecustommetric;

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

class UpdateCustomMetricNodeModel extends WebUINodeModel<UpdateCustomMetricNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCustomMetricNodeModel.class);

	protected UpdateCustomMetricNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, UpdateCustomMetricNodeSettings.class);
	}

	protected UpdateCustomMetricNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, UpdateCustomMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
		final UpdateCustomMetricNodeSettings modelSettings) throws Exception {

		// get port object spec
		final ConfigPortObjectSpec configPortObjectSpec;
		// A variant without input ports uses ConfigPortObjectSpec.DEFAULT; otherwise the first
		// port's spec is cast, which requires it to be a ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// get url
		final String serverUrl = configPortObjectSpec.getUrl();
		// get api path and fill with parameters
		String path = "/api/custom-metrics/{id}";
		// The id is encoded as one path segment before it replaces the placeholder; a null id
		// would become the text "null", but validateSettings rejects null and empty ids.
		path = path.replace("{id}",
		Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// build url
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		// create body
		final RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);

		// set up client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
	
		// add logging interceptor
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// Network interceptors run after application interceptors, so the BODY-level log shows the
		// request as sent, with the Authorization header value masked.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
	
		final OkHttpClient client = clientBuilder.build();
		
		// create request
		final Request.Builder requestBuilder = new Request.Builder();

		// make request
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// PATCH needs a request body in OkHttp, so a null body setting was turned into an empty
		// byte body without a content type above.
		requestBuilder.method("PATCH", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		
		// make call
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		
		// Statuses outside 200 to 299 end the node with an IOException; e.g. a 422 with a
		// non-empty body gives "Encountered HTTP status 422: " followed by that body, and an empty
		// body adds nothing after the code.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// transform response to table
		final BufferedDataTable responseTable = modelSettings
			.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// The mapped table comes first and the unchanged config object second, matching the order
		// returned by configure.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
		final UpdateCustomMetricNodeSettings modelSettings) throws InvalidSettingsException {

		// check fields for null and empty values
		modelSettings.validateSettings();
		// derive the output table spec from the response mapper
		final DataTableSpec responseSpec = modelSettings.getResponseMapper()
			.getSpec(modelSettings.getResponseType());
		// Applies the port-count rule from execute, so the spec array has one or two entries in
		// the same order.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0]};
	}

}
