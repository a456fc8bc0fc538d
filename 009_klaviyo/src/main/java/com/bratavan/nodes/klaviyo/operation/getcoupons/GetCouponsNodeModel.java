/*
 * Lists coupons with one GET request to /api/coupons and returns the reply as a KNIME table.
 * Config comes from the first input port's ConfigPortObjectSpec, or from DEFAULT when the node has
 * no inputs. Optional fields[coupon] and page[cursor] query parameters are added only when their
 * enabled flags are set. After that the steps are the ones the coupon-id node model also takes:
 * accept and revision headers, an IOException on any non-2xx status, the selected mapper turning
 * the response into a table, and the config object passed through as a second output when present.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupons;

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
 * Node model of the "GetCoupons" node.
 */
class GetCouponsNodeModel extends WebUINodeModel<GetCouponsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponsNodeModel.class);

	/**
	 * Constructor for the node model.
	 */
	protected GetCouponsNodeModel(final WebUINodeConfiguration configuration) {
		// The superclass creates and fills the GetCouponsNodeSettings instance that configure and
		// execute receive.
		super(configuration, GetCouponsNodeSettings.class);
	}

	/**
	 * The in-port count given here decides, through getNrInPorts, whether config comes from input
	 * 0 and whether a second output is returned.
	 */
	protected GetCouponsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetCouponsNodeSettings.class);
	};
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetCouponsNodeSettings modelSettings)
			throws Exception {

        // setup config
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The cast assumes port 0 carries a ConfigPortObjectSpec; any other spec type throws
            // ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        
        // setup url and query params
        String path = "/api/coupons";
        // HttpUrl.parse returns null when the joined string is not a well-formed http or https
        // URL, so newBuilder then fails.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();if (modelSettings.fieldsCouponEnabled) {
			// Each selected value becomes its own repeated parameter, so values a and b give
			// fields[coupon]=a and fields[coupon]=b, with HttpUrl encoding names and values as
			// needed.
			Arrays.stream(modelSettings.fieldsCoupon).forEach( value -> urlBuilder.addQueryParameter("fields[coupon]", value.text));
		}if (modelSettings.pageCursorEnabled) {
        	// The cursor is added only when its flag is set, and its string form is used as the
        	// value.
        	urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        
        final HttpUrl url = urlBuilder.build();
		// OkHttp rejects a body on GET, so method("GET", ...) below gets null.
		final RequestBody requestBody = null;
		// setup client and interceptors
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config interceptors are registered before the logging interceptor, so they run
		// first.
		configPortObjectSpec.addInterceptors(clientBuilder);
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Level BODY logs headers and bodies at debug level; only the Authorization header's value
		// is masked.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// setup request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		// execute the request
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// Codes outside 200 to 299 throw. For example, a 400 with body "bad cursor" gives
		// "Encountered HTTP status 400: bad cursor".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// process response
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The unchanged config object is forwarded as output 1 so later nodes can reuse the
			// connection settings.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCouponsNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Failing here stops the node at configure time, before any request is sent.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// This layout must mirror execute's outputs: table spec first, then the config spec
			// from input 0.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}

	}

}
