/*
 * Turns the configured ingredient id into an HTTP GET request, sends it with OkHttp and converts
 * the JSON response into a KNIME table. The server URL and client interceptors come from the input
 * configuration spec, or from a default spec when there is no input. The selected response mapper
 * predicts the output table spec in configure and builds the table in execute. Settings reach both
 * methods through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutesbyid;

import com.bratavan.nodes.spoonacular.Utils;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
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
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

/**
 * This class is the model providing the node's functionality of a KNIME node
 * sending a GET request to the API and returning the response as a table.
 */
class GetIngredientSubstitutesByIDNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetIngredientSubstitutesByIDNodeModel.class);
    private final GetIngredientSubstitutesByIDNodeSettings nodeSettings = new GetIngredientSubstitutesByIDNodeSettings();
    
	protected GetIngredientSubstitutesByIDNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	ConfigPortObjectSpec configPortObjectSpec = null;
		
		// With no input port, the built-in default configuration is used; otherwise the first
		// input's spec supplies the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
			
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
    	final String serverUrl = configPortObjectSpec.getUrl();
        
        String path = "/food/ingredients/{id}/substitutes";
        // The id is URL-encoded as a path segment, so id 9266 gives
        // /food/ingredients/9266/substitutes, which is appended directly to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id()) ));
        
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        
        RequestBody requestBody = null;
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		// The configuration spec registers its interceptors on the builder, which must happen
		// before build(), because the built client cannot be changed afterwards.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		// This interceptor logs full request and response headers and bodies at debug level
		// through the node logger, with the value of the x-api-key header hidden.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        
        requestBuilder.url(url);
       
        // method is not in the set of methods, that can contain a request body
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so requestBody must stay null.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException carrying the code and any body text,
        // for example "Encountered HTTP status 404: " followed by the server's message.
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
        	throw new IOException(message);
        }
        // The mapper chosen by the stored result format reads the response and builds the table
        // through the execution context.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
        		                                            .getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
        	return new PortObject[]{responseTable};
        }
        // The output order must match the factory: the table first, then the unchanged input
        // configuration object.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	try {
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		// Any validation failure is replaced by one generic message that asks the user to
    		// configure the node.
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
    	// The table spec is derived from the mapper and the response type before execution, and
    	// the input spec passes through as the second output.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    	if (getNrInPorts() == 0) {
        	return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

   

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Settings reach configure and execute only through this load into the shared settings
        // object.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    
	private String getResponseType() {
        // This value is used both as the accept header and as the type handed to the mapper, so
        // the request and the table spec agree on JSON.
        return "application/json";
    }
}
