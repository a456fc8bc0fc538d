/*
 * Fetches one Klaviyo coupon by its coupon code with a single HTTP GET and turns the reply into a
 * KNIME table. execute builds the URL from the connection spec's base URL and the settings. It
 * then builds an OkHttp client with the spec's interceptors plus a debug logger, sends the
 * request, and hands a successful response to the mapper chosen in the settings. configure
 * declares the same output layout without any network call, so both must keep the table first and
 * the optional pass-through config port second.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponforcouponcode;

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

class GetCouponForCouponCodeNodeModel extends WebUINodeModel<GetCouponForCouponCodeNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponForCouponCodeNodeModel.class);

	protected GetCouponForCouponCodeNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetCouponForCouponCodeNodeSettings.class);
	}

	protected GetCouponForCouponCodeNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetCouponForCouponCodeNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetCouponForCouponCodeNodeSettings modelSettings) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default connection spec is used; otherwise the first input's
		// spec supplies the base URL and the client interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/coupon-codes/{id}/coupon";
		// The id goes through Utils path encoding before it replaces the {id} placeholder; a null
		// id would become the text "null", which validateSettings blocks during configure.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each selected entry adds its own fields[coupon] parameter under the same name, so two
		// entries give fields[coupon]=external_id and fields[coupon]=description; when the option
		// is off, no such parameter is sent.
		if (modelSettings.fieldsCouponEnabled) {
			Arrays.stream(modelSettings.fieldsCoupon)
				.forEach((value) -> urlBuilder.addQueryParameter("fields[coupon]", value.text));
		}
		final HttpUrl url = urlBuilder.build();
		// OkHttp rejects a request body on GET, so the body must stay null here.
		RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Body-level logging also prints headers, so redacting Authorization keeps that header's
		// value out of the debug log.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any non-2xx reply aborts execution with the status code, plus the body text when it is
		// not empty.
		if (!response.isSuccessful()) {
			String errorMsg = "Encountered HTTP status " + response.code();
			final String errorBody = response.body().string();
			if (errorBody != null && !errorBody.isEmpty()) {
				errorMsg += ": " + errorBody;
			}
			throw new IOException(errorMsg);
		}
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// The incoming config port object is passed through unchanged as the second output so
		// downstream nodes can reuse the same connection.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetCouponForCouponCodeNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validating here makes a missing Id, Revision or Result Format fail at configure time,
		// before any request is attempted.
		modelSettings.validateSettings();
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
