/*
 * Fetches the message relationships of one campaign with a single GET request and turns the
 * response into a KNIME table. execute takes its connection config from the optional first input
 * port, or a default when there is none. It builds the URL and an OkHttp client that carries the
 * config's interceptors plus a debug logger, and throws on any non-success status. configure
 * validates the settings and asks the chosen response mapper for the output spec, so both methods
 * rely on the same mapper and response type. When an input port exists, it is passed through as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforcampaign;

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

class GetMessageIdsForCampaignNodeModel extends WebUINodeModel<GetMessageIdsForCampaignNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMessageIdsForCampaignNodeModel.class);
   
    protected GetMessageIdsForCampaignNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetMessageIdsForCampaignNodeSettings.class);
    }

    protected GetMessageIdsForCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetMessageIdsForCampaignNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
    		final GetMessageIdsForCampaignNodeSettings modelSettings) throws Exception {
    	// With no input ports the built-in default config is used; otherwise the first input's
    	// spec is cast, which requires it to be a ConfigPortObjectSpec.
    	final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
		    	? ConfigPortObjectSpec.DEFAULT
		    	: (ConfigPortObjectSpec) inObjects[0].getSpec();
	    
	    final var serverUrl = configPortObjectSpec.getUrl();	     
                // The id is percent-encoded as one path segment before substitution, so a slash in
                // the id cannot add path levels; String.valueOf would turn a null id into "null",
                // but validateSettings rejects null during configure.
                final var path = "/api/campaigns/{id}/relationships/campaign-messages"
    		    .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    	
	    // HttpUrl.parse returns null for a base URL it cannot parse, and the chained newBuilder
	    // call would then fail with a NullPointerException.
	    final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    	
    	final var url = urlBuilder.build();

    	// OkHttp's method() rejects a body for GET, so the body must stay null here.
    	final RequestBody requestBody = null;
    	
	    final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	configPortObjectSpec.addInterceptors(clientBuilder);
    	final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    	// BODY level writes full headers and bodies to the debug log, and only the Authorization
    	// header value is masked there.
    	loggingInterceptor.redactHeader("Authorization");
    	// As a network interceptor, the logger sees the request as sent, including headers that
    	// earlier application interceptors added.
    	clientBuilder.addNetworkInterceptor(loggingInterceptor);
    	final var client = clientBuilder.build();
    	
    	final var requestBuilder = new Request.Builder();
    	final var method = "GET";
    	requestBuilder.url(url);
    	exec.setProgress("Sending request");
    	requestBuilder.method(method, requestBody);
	// The accept value comes from the settings and is also handed to the mapper, so the requested
	// and parsed formats stay the same; revision selects the API version.
	requestBuilder.header("accept", modelSettings.getResponseType());
	requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    	final var request = requestBuilder.build();
    	    	
    	final var call = client.newCall(request);
    	
    	exec.setProgress("Receiving response");
    	Response response = call.execute();
    	
    	// The error body is read and appended, giving for example "Encountered HTTP status 404:
    	// {...}"; an empty body leaves only the status.
    	if (!response.isSuccessful()) {
    		var message = "Encountered HTTP status " + response.code();
    		var body = response.body().string();
    		if (body != null && !body.isEmpty()) {
    			message += ": " + body; 
    		}
    		throw new IOException(message);
    	}

    	final BufferedDataTable responseTable = modelSettings.getResponseMapper()
    		    .getTable(exec, response, modelSettings.getResponseType());
    	// The output count here must match configure: one table, plus the passed-through config
    	// object when an input port exists.
    	return getNrInPorts() == 0
    		    ? new PortObject[] {responseTable}
    		    : new PortObject[] {responseTable, inObjects[0]};
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, GetMessageIdsForCampaignNodeSettings modelSettings)
    		throws InvalidSettingsException {
    	// Validating first means a missing id or revision is reported when the node is configured,
    	// before any request is made.
    	modelSettings.validateSettings();
	    
	    final DataTableSpec responseSpec = modelSettings.getResponseMapper()
    		    .getSpec(modelSettings.getResponseType());
    	return getNrInPorts() == 0
    		    ? new PortObjectSpec[] {responseSpec}
    		    : new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

}
