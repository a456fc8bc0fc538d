/*
 * Fetches the profile attached to one event with a single HTTP GET and turns the response into a
 * KNIME table. configure validates the settings and declares the output spec from the chosen
 * response mapper. execute builds the URL from the connection spec's base URL, the encoded event
 * id and optional repeated query parameters. It sends the request through an OkHttp client
 * extended with the connection's interceptors and gives a successful response to the same mapper.
 * With an input port, that port's object is also returned unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileforevent;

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

class GetProfileForEventNodeModel extends WebUINodeModel<GetProfileForEventNodeSettings> {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProfileForEventNodeModel.class);

    protected GetProfileForEventNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetProfileForEventNodeSettings.class);
    }
    
    protected GetProfileForEventNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetProfileForEventNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetProfileForEventNodeSettings modelSettings) throws Exception {
    
                // With no input port the node uses the default connection spec; with one, port 0's
                // spec must be a ConfigPortObjectSpec or the cast throws ClassCastException.
                ConfigPortObjectSpec configPortObjectSpec;
                if(this.getNrInPorts()==0) {
                    configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
                }              
                else {
                    configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
                }
                
                String serverUrl = configPortObjectSpec.getUrl();
                
                String path = "/api/events/{id}/profile";
                
                
                   // The id goes through Utils.encodeUrlPathComponent before it replaces the
                   // placeholder, and the path is then appended to the base URL as is; for a plain
                   // id such as abc the path becomes /api/events/abc/profile.
                   path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
                   
                
                var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
                    
                     
                    // Each selected entry adds its own parameter under the same name, so picking
                    // subscriptions and predictive_analytics gives two additional-fields[profile]
                    // parameters; when the toggle is off, the array is ignored even if it holds
                    // values.
                    if(modelSettings.additionalFieldsProfileEnabled) {
                         Arrays.stream(modelSettings.additionalFieldsProfile).forEach(value -> 
	                    	urlBuilder.addQueryParameter("additional-fields[profile]", value.text)
                         );
                    }
                    
                     
                    // The same rule applies to the sparse field selection; an empty array adds
                    // nothing.
                    if(modelSettings.fieldsProfileEnabled) {
                         Arrays.stream(modelSettings.fieldsProfile).forEach(value -> 
	                    	urlBuilder.addQueryParameter("fields[profile]", value.text)
                         );
                    }
                    
                     
                   var url =  urlBuilder.build();
                   
                   // The body stays null because OkHttp's Request.Builder.method rejects a request
                   // body for GET.
                   RequestBody body = null;
                   OkHttpClient httpClient = new OkHttpClient();
                   var httpClientBuilder = httpClient.newBuilder();
                   // The connection's interceptors are added first, and the logging interceptor is
                   // added as a network interceptor, so it sees the request as it goes onto the
                   // wire.
                   configPortObjectSpec.addInterceptors(httpClientBuilder);
                   
                   HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
                   // BODY level writes full request and response bodies to the debug log, with the
                   // Authorization header value masked.
                   loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                   loggingInterceptor.redactHeader("Authorization");
                   httpClientBuilder.addNetworkInterceptor(loggingInterceptor);
                   
                   var client = httpClientBuilder.build();
                
                  
                   Request.Builder requestBuilder = new Request.Builder();
                   
                   requestBuilder.url(url);
                   
                   exec.setProgress("Sending request");
                   requestBuilder.method("GET" , body);
                   // The accept header and the response mapper both use getResponseType, so the
                   // requested media type matches what the mapper is told to parse.
                   requestBuilder.header("accept", modelSettings.getResponseType());
                    
                   requestBuilder.header("revision", String.valueOf(modelSettings.revision));
                   
                    
    
                    var request = requestBuilder.build();
                    var call = client.newCall(request);
                    exec.setProgress("Receiving response");
                    
                    // This is a synchronous call, so connection failures throw IOException here
                    // and fail the node.
                    var response = call.execute();
                    
                    // A non-2xx status becomes an IOException carrying the code and any body text,
                    // for example "Encountered HTTP status 404: " followed by the error JSON.
                    if(!response.isSuccessful()) {
                    	var errorMessage = "Encountered HTTP status " + response.code();
                    	var maybeErrorBody = response.body().string();
                    	if(maybeErrorBody != null && !maybeErrorBody.isEmpty()) {
                    		errorMessage += ": " + maybeErrorBody;
                    	}
                    	
                    	throw new IOException(errorMessage);
                    }

                    var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
                    
                    // The output order matches configure: the table comes first, then the
                    // passed-through input.
                    if(this.getNrInPorts()==0) {
                    	return new PortObject[]{table};
                    }
                    else {
                    	return new PortObject[]{table, inObjects[0]};
                    }
  		}
    
    
    
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetProfileForEventNodeSettings modelSettings)
            throws InvalidSettingsException {
        
        
            modelSettings.validateSettings();
            
           
            
            // The spec comes from the same mapper that execute uses, so the declared columns match
            // the table produced.
            var outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
            
            
            if(this.getNrInPorts()==0) {
            	return new PortObjectSpec[]{outSpec};
            }
            else {
            	return new PortObjectSpec[]{outSpec, inSpecs[0]};
                
            }

        
    }
}
