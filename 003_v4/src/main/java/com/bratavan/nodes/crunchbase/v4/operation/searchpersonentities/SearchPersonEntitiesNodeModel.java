/*
 * Sends a POST search to the configured server's /searches/people endpoint and turns the JSON
 * reply into a table. configure validates the settings and asks the selected response mapper for
 * the output spec without any network call. execute reads the server URL and interceptors from the
 * incoming configuration spec, builds an OkHttp client with body-level debug logging, sends the
 * JSON body held in nodeSettings, and hands a successful response to that same mapper. The
 * configuration input is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpersonentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * This is the model implementation of SearchPersonEntities.
 *
 */
class SearchPersonEntitiesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchPersonEntitiesNodeModel.class);
	
	private final SearchPersonEntitiesNodeSettings nodeSettings = new SearchPersonEntitiesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected SearchPersonEntitiesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
    	
    	ConfigPortObjectSpec configPortObjectSpec;
    	// With no input port, ConfigPortObjectSpec.DEFAULT supplies the connection details.
    	// Otherwise they come from the spec of the incoming ConfigPortObject, not from any node
    	// setting.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

        String serverUrl = configPortObjectSpec.getUrl();
        
        String path = "/searches/people";

        // The path is joined to the server URL by plain concatenation, so a trailing slash on the
        // server URL gives a double slash before "searches". HttpUrl.parse returns null for a
        // string that is not a valid http or https URL, which makes newBuilder() throw
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
    	// The body is sent exactly as typed in the dialog, labelled application/json; its JSON is
    	// not checked before sending.
    	requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // The logger is registered as a network interceptor, so it sees the request as it goes on
        // the wire. Level BODY writes the headers and full bodies of both the request and the
        // response to the debug log, and redactHeader masks the X-cb-user-key value in that
        // output.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper call below both use getResponseType, so the format
        // asked of the server is the format the mapper is told to parse.
        requestBuilder.header("accept", getResponseType());
        
        Request request = requestBuilder.build();
        
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        
        // Any status outside 200–299 becomes an IOException carrying the code and, if present, the
        // response text. For example, a 401 with body {"error":"x"} gives "Encountered HTTP status
        // 401: {"error":"x"}".
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status "+response.code();
        	String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
        		message+= ": "+bodyString;
        	}
        	throw new IOException(message);
        }
        
        // The mapper is looked up again from the same resultFormat identifier that configure used,
        // so the table matches the spec promised there.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
    	if (getNrInPorts() == 0) {
    		return new PortObject[]{ responseTable };
    	} else {
    		// The input port object is passed through as it is, matching the second spec returned
    		// by configure.
    		return new PortObject[]{ responseTable, inObjects[0] };
    	}
    }

    /**
     * {@inheritDoc}
     * @throws InvalidSettingsException 
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	
    	try {
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		// The specific message is replaced with a generic prompt, so a node with an empty
    		// result format asks to be configured.
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
    	
        // getResponseMapper throws NoSuchElementException, not InvalidSettingsException, when the
        // stored identifier matches no mapper.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
    	if (getNrInPorts() == 0) {
    		return new PortObjectSpec[]{ responseSpec };
    	} else {
    		return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	//NOOP
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	// NOOP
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
		// validateSettings above checks nothing, so values are loaded unchecked here; missing keys
		// fall back to the defaults chosen in loadSettingsFrom.
		nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // NOOP
    }

    
    /**
     * Single source of the media type used both in the accept header and by the mapper in
     * configure and execute.
     */
    private String getResponseType() {
    	return "application/json";
    }
}
