/*
 * Fetches one file record by its ID from the HTTP service named by a ConfigPortObjectSpec and
 * returns the reply as a table. execute joins the spec's base URL with /file/{id} and sends a GET
 * whose Accept header and response mapper both come from GetFileNodeSettings. It turns a
 * non-success status into an IOException. configure validates the same settings and asks the same
 * mapper for the spec. When there is an input port, both methods put the table first and pass the
 * input through as a second output.
 */
package com.bratavan.nodes.runner.operation.getfile;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

class GetFileNodeModel extends WebUINodeModel<GetFileNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFileNodeModel.class);
	
	protected GetFileNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetFileNodeSettings.class);
	}

	protected GetFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetFileNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, final ExecutionContext exec, GetFileNodeSettings modelSettings)
			throws Exception {
		
		// An input port, when present, supplies the connection settings by casting its spec;
		// without one, ConfigPortObjectSpec.DEFAULT is used.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = com.bratavan.nodes.runner.port.ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
    	//
    	// Create request
    	//
    	
    	String basePath = configPortObjectSpec.getUrl();
    	String path = "/file/{id}";
    	// The id is converted with String.valueOf, so null becomes "null", and passed through
    	// Utils.encodeUrlPathComponent before it fills the placeholder.
    	path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    	
    	
    	HttpUrl.Builder urlBuilder = HttpUrl.parse(basePath + path).newBuilder();

    	HttpUrl url = urlBuilder.build();
    	RequestBody requestBody = null;

    	OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	// A new client builder is made on each execution, and the connection spec may register its
    	// own interceptors on it before logging is attached.
    	configPortObjectSpec.addInterceptors(clientBuilder);

    	// Add logging interceptor
    	HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
	  loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	  // The Authorization header value is masked in the BODY-level debug log, which otherwise
	  // prints full headers and bodies.
	  loggingInterceptor.redactHeader("Authorization");
    	clientBuilder.addNetworkInterceptor(loggingInterceptor);
    	
    	OkHttpClient client = clientBuilder.build();

    	Request.Builder requestBuilder = new Request.Builder();
    	requestBuilder.url(url);
    	
			exec.setProgress("Sending request");
			
    	// requestBody is null because OkHttp does not allow a body on GET.
    	requestBuilder.method("GET", requestBody);
    		
    	requestBuilder.header("accept", modelSettings.getResponseType());
    	Request request = requestBuilder.build();

    	Call call = client.newCall(request);
			exec.setProgress("Receiving response");
			
    	Response response = call.execute();
    	// On failure the body is read once into the message; for example, status 500 with body
    	// "boom" gives "Encountered HTTP status 500: boom".
    	if (!response.isSuccessful()) {
        String message = "Encountered HTTP status " + response.code();
				String bodyString = response.body().string();
				if (bodyString != null && !bodyString.isEmpty()) {
					message += ": " + bodyString;
				}
    		throw new IOException(message);
    	}
				
		
    	//
    	// Map response to table
    	//
			
    	BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
    	
    	// Output positions must agree with configure: the table first, then the input object when
    	// there is one.
    	if (getNrInPorts() == 0) {
    		return new PortObject[] { responseTable };
    	} else {
    		return new PortObject[]{responseTable, inObjects[0]};
    	}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetFileNodeSettings modelSettings)
			throws InvalidSettingsException {
		modelSettings.validateSettings();
		
  	// Uses the same mapper and response type as execute, so the declared spec matches the table
  	// that execute produces.
  	DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
  	if (getNrInPorts() == 0) {
  		return new PortObjectSpec[] { responseSpec };
  	}  	
  	return new PortObjectSpec[] {responseSpec, inSpecs[0]};
	}
}
