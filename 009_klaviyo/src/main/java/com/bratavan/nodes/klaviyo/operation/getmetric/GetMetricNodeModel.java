/*
 * Sends one HTTP GET for a single metric by its ID and turns the response into a KNIME table.
 * configure validates the settings and reports the output specs. execute builds the request URL
 * from the server address of the optional config input, adds the query parameters whose flags are
 * on, and sends the request through an OkHttp client that carries that config's interceptors plus
 * a debug logging interceptor. The response then goes to the mapper chosen in the settings. When a
 * config input exists, it is passed through unchanged as the second output, so execute and
 * configure must keep the same port order.
 */
package com.bratavan.nodes.klaviyo.operation.getmetric;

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
 * Node model of the "GetMetric" node.
 * 
 * Get Metric
 */
class GetMetricNodeModel extends WebUINodeModel<GetMetricNodeSettings> {

    /**
     * The logger is used to print info/warning/error messages to the KNIME console and to the KNIME log
     * file. Retrieve it via 'NodeLogger.getLogger' providing the class of this node model.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricNodeModel.class);
    
    /**
     * Constructor taking a node configuration
     */
    protected GetMetricNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetMetricNodeSettings.class);
    }
    
    /**
     * Constructor taking explicit input and output port types
     */
    protected GetMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetMetricNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetMetricNodeSettings modelSettings) throws Exception {
            
        // Without an input port, the default config supplies the server URL and interceptors; with
        // one, the input's spec is used and must be a ConfigPortObjectSpec, or the cast fails.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec)inObjects[0].getSpec();
                        
        var serverUrl = configPortObjectSpec.getUrl();
                
        var path = "/api/metrics/{id}";
        // The ID is run through Utils.encodeUrlPathComponent before it replaces the placeholder;
        // for id "ABC" the path becomes "/api/metrics/ABC" and is appended directly to the server
        // URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
                    
                    
        // Each optional array is only sent when its flag is on, so hidden arrays keep their stored
        // values but do not reach the request; each element becomes its own repeated parameter, in
        // array order, so {"name","created"} yields two fields[metric] parameters.
        if (modelSettings.fieldsFlowEnabled) {
            Arrays.stream(modelSettings.fieldsFlow)
                .forEach(value -> urlBuilder.addQueryParameter("fields[flow]", value.text));           
        }
                    
                    
        if (modelSettings.fieldsMetricEnabled) {
            Arrays.stream(modelSettings.fieldsMetric)
                .forEach(value -> urlBuilder.addQueryParameter("fields[metric]", value.text));           
        }
                    
                    
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include)
                .forEach(value -> urlBuilder.addQueryParameter("include", value.text));           
        }
        
        var url = urlBuilder.build();
            
        // OkHttp rejects a request body for GET, so the body stays null.
        RequestBody requestBody = null;
            
        var clientBuilder = new OkHttpClient().newBuilder();
                    
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // As a network interceptor at BODY level, it writes the full request and response, headers
        // and body, to the debug log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor); 
            
        var client = clientBuilder.build();
            
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
            
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
                    
        // The accept header and the response mapper receive the same media type from
        // getResponseType, so the mapper parses what was requested; the revision value has already
        // been checked as non-empty by validateSettings in configure.
        requestBuilder.header("accept", modelSettings.getResponseType());
                    
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
                    
        var request = requestBuilder.build();
            
        var call = client.newCall(request);
            
        exec.setProgress("Receiving response");
                
        var response = call.execute();
            
        // Any status outside 2xx aborts execution; for a 404 with body "{...}" the message is
        // "Encountered HTTP status 404: {...}", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
                
            var message = "Encountered HTTP status " + response.code();
                
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {                    
                message += ": " + bodyString;
            }
                
            throw new IOException(message);
        }
            
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
            
        // The output order must match configure: response table first, then the unchanged config
        // input.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }
    
    /**
     * KNIME runs configure before execute, so the validation here is what guarantees that id,
     * revision and resultFormat are set when the request is built.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetMetricNodeSettings modelSettings) throws InvalidSettingsException {
      
        modelSettings.validateSettings();
        
        // The spec comes from the same mapper that execute later uses, so a change to resultFormat
        // changes both the table spec and the parsing.
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
