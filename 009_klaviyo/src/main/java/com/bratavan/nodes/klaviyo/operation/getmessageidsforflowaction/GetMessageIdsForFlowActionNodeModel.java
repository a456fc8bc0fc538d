/*
 * Fetches the message relationships of one flow action with a GET request and maps the response to
 * a KNIME table. Optional filter, paging and sort query parameters are added only when their flags
 * are enabled. The connection config comes from the optional first input port or a default, and
 * its interceptors plus a debug logger go into the OkHttp client. A non-success status raises an
 * IOException with the response body. configure validates the settings and gets the output spec
 * from the same mapper that execute uses. An input port, when present, is passed through as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforflowaction;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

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

class GetMessageIdsForFlowActionNodeModel extends WebUINodeModel<GetMessageIdsForFlowActionNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMessageIdsForFlowActionNodeModel.class);
   
    protected GetMessageIdsForFlowActionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetMessageIdsForFlowActionNodeSettings.class);
    }

    protected GetMessageIdsForFlowActionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetMessageIdsForFlowActionNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
    		final GetMessageIdsForFlowActionNodeSettings modelSettings) throws Exception {
    	// With no input ports the default config is used; otherwise the first input's spec is
    	// cast, so that input must carry a ConfigPortObjectSpec.
    	final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
		    	? ConfigPortObjectSpec.DEFAULT
		    	: (ConfigPortObjectSpec) inObjects[0].getSpec();
	    
	    final var serverUrl = configPortObjectSpec.getUrl();	     
                // The id is percent-encoded as a single path segment, so characters like slash or
                // space cannot change the path.
                final var path = "/api/flow-actions/{id}/relationships/flow-messages"
    		    .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    	
	    // HttpUrl.parse yields null for an unparseable base URL, and the newBuilder call would
	    // then throw a NullPointerException.
	    final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
	// Each parameter is added only when its flag is true, in the order shown here.
	// addQueryParameter percent-encodes names and values, so enabling filter and page size 10
	// gives ?filter=...&page%5Bsize%5D=10. String.valueOf sends an enabled but null value as the
	// text "null".
	if (modelSettings.filterEnabled) {
		urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
	}
	if (modelSettings.pageCursorEnabled) {
		urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
	}
	if (modelSettings.pageSizeEnabled) {
		urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
	}
	if (modelSettings.sortEnabled) {
		urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
	}    	
    	
    	final var url = urlBuilder.build();

    	// A GET request must not carry a body in OkHttp, so null is passed to method().
    	final RequestBody requestBody = null;
    	
	    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	configPortObjectSpec.addInterceptors(clientBuilder);
    	final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    	// At BODY level, headers and bodies go to the debug log, with the Authorization value
    	// masked.
    	loggingInterceptor.redactHeader("Authorization");
    	// As a network interceptor, it logs the request as sent, after any application
    	// interceptors have changed it.
    	clientBuilder.addNetworkInterceptor(loggingInterceptor);
    	final var client = clientBuilder.build();
    	
    	final var requestBuilder = new Request.Builder();
    	final var method = "GET";
    	requestBuilder.url(url);
    	exec.setProgress("Sending request");
    	requestBuilder.method(method, requestBody);
	requestBuilder.header("accept", modelSettings.getResponseType());
	requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    	final var request = requestBuilder.build();
    	    	
    	final var call = client.newCall(request);
    	
    	exec.setProgress("Receiving response");
    	Response response = call.execute();
    	
    	// On failure the body is read and appended, for example "Encountered HTTP status 400:
    	// {...}", and the node fails with that message.
    	if (!response.isSuccessful()) {
    		var message = "Encountered HTTP status " + response.code();
    		var body = response.body().string();
    		if (body != null && !body.isEmpty()) {
    			message += ": " + body; 
    		}
    		throw new IOException(message);
    	}

    	// The mapper reads the successful response using the same media type that was requested in
    	// the accept header.
    	final BufferedDataTable responseTable = modelSettings.getResponseMapper()
    		    .getTable(exec, response, modelSettings.getResponseType());
    	// Keeps the output layout in line with configure: the table, then the unchanged config
    	// input when one exists.
    	return getNrInPorts() == 0
    		    ? new PortObject[] {responseTable}
    		    : new PortObject[] {responseTable, inObjects[0]};
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, GetMessageIdsForFlowActionNodeSettings modelSettings)
    		throws InvalidSettingsException {
    	// Missing required values are reported at configure time, so no request is sent with an
    	// empty id or revision.
    	modelSettings.validateSettings();
	    
	    final DataTableSpec responseSpec = modelSettings.getResponseMapper()
    		    .getSpec(modelSettings.getResponseType());
    	return getNrInPorts() == 0
    		    ? new PortObjectSpec[] {responseSpec}
    		    : new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

}
