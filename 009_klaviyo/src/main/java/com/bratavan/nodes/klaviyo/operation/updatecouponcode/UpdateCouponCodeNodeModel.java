/*
 * Sends one PATCH request to the coupon-code endpoint for the configured id and turns the reply
 * into a table. execute takes the server URL and interceptors from the optional config input port,
 * builds an OkHttp client, sends the request synchronously and hands a successful response to the
 * mapper chosen in the settings. configure runs the same settings checks and mapper lookup without
 * any network access, so the output spec matches what execute returns. Both methods follow the
 * same port layout: with an input port, the config object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.updatecouponcode;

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

class UpdateCouponCodeNodeModel extends WebUINodeModel<UpdateCouponCodeNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCouponCodeNodeModel.class);

	protected UpdateCouponCodeNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, UpdateCouponCodeNodeSettings.class);
	}

	protected UpdateCouponCodeNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, UpdateCouponCodeNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
		final UpdateCouponCodeNodeSettings modelSettings) throws Exception {

		// get port object spec
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default endpoint and interceptors are used; otherwise
		// the first port's spec is cast, so it must be a ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// get url
		final String serverUrl = configPortObjectSpec.getUrl();
		// get api path and fill with parameters
		String path = "/api/coupon-codes/{id}";
		// The id is encoded as a single path segment before substitution; String.valueOf would
		// turn a null id into the text "null", but validateSettings rejects null or empty ids.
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
		// As a network interceptor the logger sees the request after all application interceptors
		// have run; at BODY level it writes headers and bodies to the debug log, with the
		// Authorization value masked.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
	
		final OkHttpClient client = clientBuilder.build();
		
		// create request
		final Request.Builder requestBuilder = new Request.Builder();

		// make request
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp refuses a PATCH without a body, which is why a null body setting becomes an empty
		// body with no content type rather than a JSON one.
		requestBuilder.method("PATCH", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		
		// make call
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		
		// Any status outside 200 to 299 fails the node; e.g. a 404 with body {"errors":[]} gives
		// "Encountered HTTP status 404: {"errors":[]}", and an empty body gives just "Encountered
		// HTTP status 404".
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
		// The response table always comes first, then the unchanged config object, in the same
		// order as the specs from configure.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
		final UpdateCouponCodeNodeSettings modelSettings) throws InvalidSettingsException {

		// check fields for null and empty values
		modelSettings.validateSettings();
		// derive the output table spec from the response mapper
		final DataTableSpec responseSpec = modelSettings.getResponseMapper()
			.getSpec(modelSettings.getResponseType());
		// Uses the same port-count rule as execute, so there are one or two specs in matching
		// order.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0]};
	}

}
