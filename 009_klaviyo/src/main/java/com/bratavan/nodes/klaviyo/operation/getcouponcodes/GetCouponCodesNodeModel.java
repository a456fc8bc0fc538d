/*
 * Sends one GET request to the coupon-codes endpoint and turns the response into a table. execute
 * takes the base URL and interceptors from the connection spec on the first input port, or from a
 * default spec when there is no input. It adds the query parameters chosen in the settings and
 * sends the request through an OkHttp client with debug logging. A status outside 2xx throws an
 * IOException; otherwise the mapper chosen in the settings builds the table. configure validates
 * the settings and returns the matching specs, passing the input spec through when one is
 * connected.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodes;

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

class GetCouponCodesNodeModel extends WebUINodeModel<GetCouponCodesNodeSettings> {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponCodesNodeModel.class);
	
	protected GetCouponCodesNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetCouponCodesNodeSettings.class);
	}

	protected GetCouponCodesNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetCouponCodesNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inData, ExecutionContext exec, GetCouponCodesNodeSettings settings) throws Exception {

	ConfigPortObjectSpec spec = null;
	if (getNrInPorts() == 0) {
		spec = ConfigPortObjectSpec.DEFAULT;
	} else {
		// The cast requires the first input port to carry a ConfigPortObjectSpec, whose URL and
		// interceptors then replace the defaults.
		spec = (ConfigPortObjectSpec) inData[0].getSpec();
	}
	// create url based on url and specified settings	
	String baseUrl = spec.getUrl();
	String endpointPath = "/api/coupon-codes";
	String fullUrl = baseUrl + endpointPath;
	var builder = HttpUrl.parse(fullUrl).newBuilder();
    
    		// Each selected value becomes its own repetition of the key, so picking unique_code
    		// and status gives fields[coupon-code]=unique_code and fields[coupon-code]=status;
    		// with the toggle off, stored values are ignored.
    		if (settings.fieldsCouponCodeEnabled) {
    			Arrays.stream(settings.fieldsCouponCode).forEach((val)-> {
    	            builder.addQueryParameter("fields[coupon-code]", val.text);
    	        });
    		}
    		
    		if (settings.fieldsCouponEnabled) {
    			Arrays.stream(settings.fieldsCoupon).forEach((val)-> {
    	            builder.addQueryParameter("fields[coupon]", val.text);
    	        });
    		}
    		
    		// Filter has no toggle and is added on every run; configure rejects an empty filter,
    		// so a node that passed configure has one to send.
    		builder.addQueryParameter("filter", String.valueOf(settings.filter));
    		
    		if (settings.includeEnabled) {
    			Arrays.stream(settings.include).forEach((val)-> {
    	            builder.addQueryParameter("include", val.text);
    	        });
    		}
    		
    		if (settings.pageCursorEnabled) {
    			builder.addQueryParameter("page[cursor]", String.valueOf(settings.pageCursor));
    		}
    		
    		
	var url = builder.build();
	// Create and configure http client
	RequestBody body = null;
		
	OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

	// Configure REST client
	spec.addInterceptors(clientBuilder);

	// Configure debug logging
	HttpLoggingInterceptor logger = new HttpLoggingInterceptor(msg -> {
		LOGGER.debug(msg);
	});
	logger.setLevel(HttpLoggingInterceptor.Level.BODY);
	logger.redactHeader("Authorization");
	// As a network interceptor it logs the request as sent on the wire, headers and body included
	// at BODY level, with the Authorization value masked.
	clientBuilder.addNetworkInterceptor(logger);
		
	OkHttpClient client = clientBuilder.build();

	// creating request
	var requestBuilder = new Request.Builder();
		
	requestBuilder.url(url);
	exec.setProgress("Sending request");
	// OkHttp requires a null body for GET, and method() throws if one is given.
	requestBuilder.method("GET", body);
	
	requestBuilder.header("accept", settings.getResponseType());

	
	requestBuilder.header("revision", String.valueOf(settings.revision));
    
	
	Request request = requestBuilder.build();

	// send request
	Call call = client.newCall(request);
	exec.setProgress("Receiving response");
	Response response = call.execute();
	// isSuccessful covers codes 200 to 299; a 404, for example, becomes "Encountered HTTP status
	// 404" plus ": " and the body text when that is non-empty.
	if (!response.isSuccessful()) {
		var message = "Encountered HTTP status " + response.code();
		var errorBody = response.body().string();
		
		if (errorBody != null && !errorBody.isEmpty()) {
			message += ": " + errorBody;
		}
		throw new IOException(message);
	}
		
	// map response to buffered data table
	var table = settings.getResponseMapper().getTable(exec, response, settings.getResponseType());

	// return table, if no input connected return table as the only port object
	if (getNrInPorts() == 0) {
		return new PortObject[] { table };
	} else {
		// Same port layout as configure returns: the table first, then the unchanged input object.
		return new PortObject[] { table, inData[0] };
	}

	}

	/**
	 * validateSettings runs first, so invalid settings stop the node before a spec exists; the
	 * table spec comes from the mapper without any request.
	 */
	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetCouponCodesNodeSettings settings)
			throws InvalidSettingsException {

			// check whether all required values are present and valid
		settings.validateSettings();

		// determin table spec based on response format
		var tableSpec = settings.getResponseMapper().getSpec(settings.getResponseType());

		// return table spec, if no input is connect, otherwise also pass through the table spec 
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { tableSpec };
		} else {
			return new PortObjectSpec[] { tableSpec, inSpecs[0] };
		}

	}
}
