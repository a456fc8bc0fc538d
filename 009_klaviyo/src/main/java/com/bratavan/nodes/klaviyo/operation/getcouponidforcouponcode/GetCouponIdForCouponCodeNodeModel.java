/*
 * Sends one GET request to a coupon-code relationship endpoint and turns the reply into a KNIME
 * table. The server URL and any extra interceptors come from a ConfigPortObjectSpec. That spec is
 * read from the first input port when the node has one, and otherwise from
 * ConfigPortObjectSpec.DEFAULT. configure validates the settings and predicts the output specs
 * from the chosen response mapper. execute builds the URL from the id setting, sends the request
 * with accept and revision headers, fails on any non-2xx status, and has the same mapper build the
 * table. When an input port exists, its object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponidforcouponcode;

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

/**
 * Node model of the "GetCouponIdForCouponCode" node.
 *
 * This node gets the ID of the coupon associated with a coupon code.
 */
class GetCouponIdForCouponCodeNodeModel extends WebUINodeModel<GetCouponIdForCouponCodeNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponIdForCouponCodeNodeModel.class);

	/**
	 * Constructor for the node model.
	 */
	protected GetCouponIdForCouponCodeNodeModel(final WebUINodeConfiguration configuration) {
		// The settings class is handed to the superclass, which creates and fills the settings
		// instance that configure and execute receive.
		super(configuration, GetCouponIdForCouponCodeNodeSettings.class);
	}

	/**
	 * With explicit port types, the number of in ports chosen here decides through getNrInPorts
	 * whether config is read from input 0 or taken from DEFAULT.
	 */
	protected GetCouponIdForCouponCodeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetCouponIdForCouponCodeNodeSettings.class);
	};
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetCouponIdForCouponCodeNodeSettings modelSettings)
			throws Exception {

        // setup config
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The cast assumes port 0 carries a ConfigPortObjectSpec; any other spec type throws
            // ClassCastException here.
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        
        // setup url and query params
        String path = "/api/coupon-codes/{id}/relationships/coupon";
		// The id is encoded as a path component before it replaces the placeholder, so id "AB12"
		// gives "/api/coupon-codes/AB12/relationships/coupon".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null when serverUrl plus path is not a well-formed http or https
        // URL, and newBuilder then fails with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();
		// OkHttp rejects a body on GET, so null is what method("GET", ...) below must receive.
		final RequestBody requestBody = null;
		// setup client and interceptors
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec adds its interceptors first, so they run before the logging interceptor
		// added below.
		configPortObjectSpec.addInterceptors(clientBuilder);
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// At level BODY the logger writes headers and bodies at debug level; redaction masks only
		// the Authorization header's value in those lines.
		loggingInterceptor.redactHeader("Authorization");
		// Added as a network interceptor, it logs the request as actually sent, including headers
		// set by the config interceptors.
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

		// isSuccessful covers codes 200 to 299. For example, a 404 with body "not found" throws
		// IOException "Encountered HTTP status 404: not found".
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
			// The config object is returned as the second output so later nodes can reuse the same
			// connection settings.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCouponIdForCouponCodeNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validating here makes a missing id, revision or result format fail at configure time,
		// before any request is sent.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// This layout must match execute's returned array: table first, then the
			// passed-through config spec.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}

	}

}
