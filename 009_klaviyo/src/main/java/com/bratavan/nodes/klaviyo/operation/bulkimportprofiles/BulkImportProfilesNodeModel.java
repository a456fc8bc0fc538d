/*
 * Sends one POST request with a JSON body to the profile bulk import jobs path of a configured
 * server, then turns the successful response into a table. The connection settings come from the
 * first input port's spec when the node has an input, and from ConfigPortObjectSpec.DEFAULT
 * otherwise. execute builds the URL, the body and an OkHttp client that carries the spec's
 * interceptors plus a debug logger, then checks the status before mapping. configure validates the
 * settings and reports the same output layout that execute returns: the response table, followed
 * by the passed-through input connection when an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.bulkimportprofiles;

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
 * Node model of the "Bulk Import Profiles" node, which sends a POST request to the profile bulk import jobs endpoint.
 * 
 * 
 */
@SuppressWarnings("restriction")
class BulkImportProfilesNodeModel extends WebUINodeModel<BulkImportProfilesNodeSettings> {

    /**
     * Receives the HTTP traffic written by the logging interceptor in execute, at debug level
     * only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkImportProfilesNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected BulkImportProfilesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, BulkImportProfilesNodeSettings.class);
    }
    
    /**
     * Constructor for the node model.
     */
    protected BulkImportProfilesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, BulkImportProfilesNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        BulkImportProfilesNodeSettings modelSettings) throws Exception {
        // With no input port there is no spec to read, so the default is used; otherwise the first
        // input's spec must be a ConfigPortObjectSpec or the cast throws ClassCastException.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        // build request
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/profile-bulk-import-jobs";
        // The fixed path is appended to the server URL as plain text before parsing, and no query
        // parameters are added to the builder.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder(); 
        HttpUrl url = urlBuilder.build();
        // OkHttp rejects a POST without a body, so a null body setting becomes an empty body with
        // no content type instead of null.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null);

        // build HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the connection spec are registered first; the logger is added later as
        // a network interceptor, so it logs the request as actually sent, after any application
        // interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // Level BODY writes headers and complete request and response bodies to LOGGER at debug
        // level.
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
		// The revision setting travels as a request header; header replaces any earlier value with
		// the same name.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as an IOException thrown
        // from this call.
        Response response = call.execute();
        // isSuccessful covers codes 200 to 299; any other code fails the node, with the response
        // text appended when present, e.g. a 404 with an empty body gives just "Encountered HTTP
        // status 404".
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
        // A connection input is returned unchanged as the second output, matching the spec list
        // that configure reports.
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, BulkImportProfilesNodeSettings modelSettings)
        throws InvalidSettingsException {
    	// Validation runs before the spec is computed, so a missing revision or result format
    	// stops configuration with an InvalidSettingsException.
    	modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }
}
