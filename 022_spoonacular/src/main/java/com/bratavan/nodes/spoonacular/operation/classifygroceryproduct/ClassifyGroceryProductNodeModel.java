/*
 * Calls the /food/products/classify endpoint with an HTTP POST and turns the reply into a KNIME
 * table. execute takes the server URL and interceptors from the incoming configuration spec, adds
 * an optional locale query parameter, posts the stored JSON body, and logs traffic with the
 * x-api-key header masked. A non-success status becomes an IOException; otherwise the
 * ResponseMapper chosen in the settings builds the table. configure validates the settings and
 * derives the output spec from that same mapper, and the configuration input is forwarded
 * unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproduct;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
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
 * Node Model for Classify Grocery Product (/food/products/classify).
 *
 */
class ClassifyGroceryProductNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ClassifyGroceryProductNodeModel.class);
    
    /**
     * Single settings instance: it is filled by loadValidatedSettingsFrom and read by configure
     * and execute.
     */
    private final ClassifyGroceryProductNodeSettings nodeSettings;

    protected ClassifyGroceryProductNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new ClassifyGroceryProductNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default configuration spec is used; otherwise the connected
		// spec supplies the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
    	
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/food/products/classify";
		
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// The query parameter is added only when enabled, e.g. "...classify?locale=en_GB"; when
		// disabled the stored locale is ignored.
		if(nodeSettings.localeEnabled()) {
			urlBuilder.addQueryParameter("locale", String.valueOf(nodeSettings.locale()));
		}
		
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The body text is sent exactly as entered, with an application/json media type.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	// The configuration's interceptors go in first; the logging interceptor is a network
    	// interceptor, so it logs the request as sent on the wire at BODY level, with the
    	// x-api-key header masked.
    	configPortObjectSpec.addInterceptors(clientBuilder);
    	
    	final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    	loggingInterceptor.redactHeader("x-api-key");
    	clientBuilder.addNetworkInterceptor(loggingInterceptor);
    	
    	final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The accept header uses the same type that is later passed to the mapper.
		requestBuilder.header("accept", getResponseType());
		
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocking call that returns once the server replies.
		final Response response = call.execute();

        // Example: status 404 with body "{...}" gives "Encountered HTTP status 404: {...}"; an
        // empty body leaves only the status part.
        if(!response.isSuccessful()) {
        	
        	String message = "Encountered HTTP status " + response.code();
        	
        	final String bodyString = response.body().string();
        	if(bodyString != null && ! bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
        	throw new IOException(message);
        }
		
        // The mapper is looked up by the stored result-format identifier and reads the response
        // into the first output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());
		// The output array follows the port count: table first, then the incoming configuration
		// object as received.
		if(getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {
				responseTable,
				inObjects[0]
			};
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

    	// Any validation failure is replaced by one generic message asking the user to configure
    	// the node.
    	try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
    	
    	// Same mapper and response type as execute, so the spec known at configure time matches
    	// the table produced later.
    	final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {
				responseSpec,
				inSpecs[0]
			};
		}
    }

    /**
     * Node keeps no internal state, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
    	nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException { }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() { }
    
    /**
     * Single media type shared by the accept header, getSpec and getTable.
     */
    private String getResponseType() {
    	return "application/json";
    }
}
