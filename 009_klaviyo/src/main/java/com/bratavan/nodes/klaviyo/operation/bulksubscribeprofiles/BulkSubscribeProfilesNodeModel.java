/*
 * Posts the configured JSON body to the profile subscription bulk create jobs path and maps a
 * successful reply into an output table. When the node has an input port, its spec supplies the
 * server URL and HTTP interceptors; without one, ConfigPortObjectSpec.DEFAULT is used. execute
 * assembles URL, body and an OkHttp client with a debug logger, sends the request synchronously
 * and fails on a non-2xx status. configure validates the settings first and reports the response
 * spec, plus the input spec when an input exists, mirroring what execute returns.
 */
package com.bratavan.nodes.klaviyo.operation.bulksubscribeprofiles;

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

/**
 * Node model of the "Bulk Subscribe Profiles" node, which sends a POST request to the profile subscription bulk
 * create jobs endpoint.
 * 
 * 
 */
@SuppressWarnings("restriction")
class BulkSubscribeProfilesNodeModel extends WebUINodeModel<BulkSubscribeProfilesNodeSettings> {

    /**
     * Target of the request and response logging set up in execute, written at debug level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkSubscribeProfilesNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected BulkSubscribeProfilesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, BulkSubscribeProfilesNodeSettings.class);
    }
    
    /**
     * Constructor for the node model.
     */
    protected BulkSubscribeProfilesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, BulkSubscribeProfilesNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        BulkSubscribeProfilesNodeSettings modelSettings) throws Exception {
        // Without an input port the shared default spec is used; with one, the first input's spec
        // is cast, and anything other than a ConfigPortObjectSpec throws ClassCastException here.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        // build request
        String serverUrl = configPortObjectSpec.getUrl();
        // Concatenated to the server URL as text before parsing, so the spec's URL decides scheme,
        // host and any path prefix.
        String path = "/api/profile-subscription-bulk-create-jobs";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder(); 
        HttpUrl url = urlBuilder.build();
        // A POST needs a body in OkHttp, so a null body setting is replaced by an empty byte array
        // with no media type.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null);

        // build HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the connection spec go on first; the logger is added as a network
        // interceptor, so it records the request as sent on the wire, after application
        // interceptors have changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and complete request and response bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
                clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		
		// build request
		Request.Builder requestBuilder = new Request.Builder(); 
		requestBuilder.url(url);

		// send request
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The revision setting is written into the revision header; header replaces any value
		// already set under that name.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Runs the call on this thread and waits for the reply; network errors are thrown as
        // IOException.
        Response response = call.execute();
        // Codes outside 200 to 299 end execution: the message carries the code, plus the response
        // text if non-empty, e.g. a 409 with body text X gives "Encountered HTTP status 409: X".
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
            	message += ": " + body;
            }
        	throw new IOException(message);
        }
        
        // build response table
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // An existing connection input is forwarded unchanged as the second output, keeping the
        // order that configure reports.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, BulkSubscribeProfilesNodeSettings modelSettings)
        throws InvalidSettingsException {
    	// Checking settings first means a blank revision or result format fails configuration
    	// before any mapper lookup happens.
    	modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }
}
