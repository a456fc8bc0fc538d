/*
 * Fetches one coupon by id over an HTTP GET and turns the response into a KNIME table. configure
 * validates the settings and predicts the output spec from the chosen response mapper. execute
 * takes its connection spec from the first input port, or from a default when the node has no
 * input. It builds the URL, sends the request with the spec's interceptors and debug logging, and
 * fails on any non-success status. A successful response goes through the same mapper, and any
 * input object is passed on as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupon;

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
 * This is the implementation of the model of the "GetCoupon" node.
 */
@SuppressWarnings("restriction")
class GetCouponNodeModel extends WebUINodeModel<GetCouponNodeSettings> {

    /**
     * Receives the full HTTP exchange at debug level from the logging interceptor set up in
     * execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponNodeModel.class);

    protected GetCouponNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCouponNodeSettings.class);
    }

    /**
     * The port counts given here set getNrInPorts, which decides the config source and the output
     * layout in execute and configure.
     */
    protected GetCouponNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCouponNodeSettings.class);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetCouponNodeSettings modelSettings) throws Exception {

		// Without an input port, DEFAULT supplies the base URL and interceptors. Otherwise the
		// first input's spec must be a ConfigPortObjectSpec, or the cast throws
		// ClassCastException.
		ConfigPortObjectSpec configPortObjectSpec = 
				getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		String baseUrl = configPortObjectSpec.getUrl();
		String subpath = "/api/coupons/{id}";
		// The id passes through Utils.encodeUrlPathComponent before it replaces the placeholder.
		// String.valueOf turns a null id into the text "null", which configure's validation
		// rejects.
		subpath = subpath.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// Build full URL
		HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + subpath).newBuilder();
		// Each selected field adds its own repeated query parameter, so the selections external_id
		// and description give fields[coupon]=external_id&fields[coupon]=description, with OkHttp
		// percent-encoding the brackets.
		if (modelSettings.fieldsCouponEnabled) {
			Arrays.stream(modelSettings.fieldsCoupon)
					.forEach(v -> urlBuilder.addQueryParameter("fields[coupon]", v.text));
		}


		HttpUrl url = urlBuilder.build();
		// For GET we do not need a request body
		RequestBody requestBody = null;

		// Prepare the HTTP client with auth info:
		OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
		// The config spec installs its interceptors on the builder before the client is built, so
		// every call made by this client carries them.
		configPortObjectSpec.addInterceptors(httpClientBuilder);

		// Add logging:
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// BODY level logs both the request and response bodies; redacting Authorization keeps
		// credentials out of the debug log.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		httpClientBuilder.addNetworkInterceptor(logging);

		OkHttpClient client = httpClientBuilder.build();

		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.url(url);
		exec.setProgress("Sending request");
		// GET must have a null body, because OkHttp's method() throws IllegalArgumentException
		// when a body is given for GET.
		reqBuilder.method("GET", requestBody);
// The accept header uses the same media type that is later handed to the response mapper, and
// revision comes straight from the settings.
reqBuilder.header("accept", modelSettings.getResponseType());
reqBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request req = reqBuilder.build();
		Call call = client.newCall(req);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any non-2xx status becomes an IOException carrying the code and any body text, which
		// fails the node; the body is read here and so consumed.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Map response to table:
		BufferedDataTable responsePortObject = 
				modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// Mirrors configure: the response table alone, or the table followed by the unchanged
		// input object.
		if( getNrInPorts() == 0 ) {
			return new PortObject[] { responsePortObject };
		} else {
			return new PortObject[] { responsePortObject, inObjects[0]};
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCouponNodeSettings modelSettings) throws InvalidSettingsException {
		// Missing id, revision or format fails at configure time, before any request is sent; the
		// table spec depends only on the selected mapper.
		modelSettings.validateSettings();
		DataTableSpec tableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if( getNrInPorts() == 0 ) {
			return new PortObjectSpec[] { tableSpec };
		} else {
			return new PortObjectSpec[] { tableSpec, inSpecs[0]};
		}
	}

}
