/*
 * Sends one GET request for the tags linked to a tag group and turns the reply into a KNIME table.
 * configure validates the settings and builds the output spec from the chosen response mapper.
 * execute takes the server URL from the optional config input port and puts the encoded id into
 * the path. It then builds an OkHttp client with the port's interceptors and a debug logger, and
 * sends the request with accept and revision headers. A failed status raises an IOException;
 * otherwise the settings' mapper builds the table, and any input port object is passed through as
 * a second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsfortaggroup;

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

// This is the model implementation of GetTagIdsForTagGroup.
class GetTagIdsForTagGroupNodeModel extends WebUINodeModel<GetTagIdsForTagGroupNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagIdsForTagGroupNodeModel.class);

    protected GetTagIdsForTagGroupNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTagIdsForTagGroupNodeSettings.class);
    }


    protected GetTagIdsForTagGroupNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetTagIdsForTagGroupNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec, final GetTagIdsForTagGroupNodeSettings modelSettings) throws Exception {

        // With no input port the node uses ConfigPortObjectSpec.DEFAULT; otherwise the first
        // input's spec is cast, so a port carrying any other spec type fails here with a
        // ClassCastException.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl(); 

        // The id goes through Utils.encodeUrlPathComponent before it replaces {id}, and the path
        // is appended straight to serverUrl, so for id "g1" the URL ends in
        // /api/tag-groups/g1/relationships/tags.
        final String path = "/api/tag-groups/{id}/relationships/tags"
        .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url;
        
        url = urlBuilder.build();
        
        // OkHttp rejects a request body on GET, so this must stay null when passed to method
        // below.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The port's interceptors are added before the logger, and OkHttp runs network
        // interceptors after application ones, so the log shows the request as sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
       	// BODY level writes full headers and bodies to the debug log, which can be large for big
       	// responses.
       	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
       	// keep credentials out of the debug log
       	loggingInterceptor.redactHeader("Authorization");
       	clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        
        
        requestBuilder.method("GET", requestBody);
        // The same media type is handed to the mapper after the call, so the requested and the
        // parsed format stay in step.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        

        final Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
       
        // Any status outside 200–299 fails the node; a 403 with body {"errors":[]} gives
        // "Encountered HTTP status 403: {"errors":[]}", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
        	 throw new IOException(message);
        }

        // Only successful responses reach the mapper, which produces either the parsed Type/Id
        // table or the raw body, depending on resultFormat.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        // The port count decides the output shape, and configure below must return the same shape.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetTagIdsForTagGroupNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes a node with a blank id, revision or result format fail at
        // configure time, before any request is sent.
        modelSettings.validateSettings();
    	DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    	
        // When an input port exists, its spec is passed through unchanged to match the object that
        // execute forwards.
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

}
