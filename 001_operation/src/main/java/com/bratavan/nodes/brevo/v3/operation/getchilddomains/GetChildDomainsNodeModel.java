/*
 * Sends one HTTP GET request for the domains of a reseller child and turns the response into a
 * KNIME table. configure checks the shared settings and produces the output specs from the chosen
 * response mapper. execute reads the server URL and interceptors from the input configuration spec
 * and builds the request path from the child identifier. It then sends the request through an
 * OkHttp client that logs traffic, fails on non-2xx status codes, and maps the body to a table.
 * The settings object is filled by loadValidatedSettingsFrom and read by both configure and
 * execute.
 */
package com.bratavan.nodes.brevo.v3.operation.getchilddomains;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetChildDomains.
 * 
 *
 */
class GetChildDomainsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetChildDomainsNodeModel.class);

    private final GetChildDomainsNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetChildDomainsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new GetChildDomainsNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    
    	// Without an input port the node falls back to the shared default configuration spec.
    	final ConfigPortObjectSpec configPortObjectSpec;
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}
    	final String serverUrl = configPortObjectSpec.getUrl();
    	
        // Build the request path with the encoded child identifier
		String path = "/reseller/children/{childIdentifier}/domains";
  		// The placeholder is replaced with the encoded identifier so that characters such as
  		// slashes cannot change the path structure.
  		path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.childIdentifier())));
						    
        // HttpUrl.parse returns null for strings that are not http or https URLs, in which case
        // newBuilder throws a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();


        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec are added first, so requests carry whatever
        // they add, such as authentication.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level the interceptor logs headers and bodies at debug level; redacting api-key
        // keeps the key's value out of the log.
        interceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(interceptor);
        
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so requestBody must stay null here.
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", this.getResponseType());

		Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as an IOException.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reads the whole error body so the server's explanation is included in the exception
            // message, e.g. "Encountered HTTP status 404: {...}".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
            	message += ": " + bodyString;
            }
            throw new IOException(message);
		}
		
        // The same response type used for the Accept header tells the mapper how to parse the
        // body.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
                .getTable(exec, response, this.getResponseType());
        
        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        } else {
        	// The output order must match the factory's outPorts: table first, then the
        	// passed-through configuration.
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any specific validation message is replaced with a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
        
        // The spec comes from the same mapper and response type that execute uses, so the table
        // matches what was announced.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper()
                .getSpec(this.getResponseType());
        
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };
        } else {
        	return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Validation is deferred to configure, which calls validateSettings on these loaded
        // values.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * @return the response type that should be returned from the server
     */
    private String getResponseType() {
    	// A fixed JSON media type, used both for the Accept header and for the mapper.
    	return "application/json";
	}

}
