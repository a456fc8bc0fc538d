/*
 * Sends one GET request to the reseller child auth endpoint for the configured child identifier
 * and turns the response into a data table. The base URL and extra HTTP interceptors come from the
 * config port spec on the input. The settings object supplies the identifier and the mapper that
 * builds the table. configure derives the output spec from the same mapper and the fixed JSON
 * response type, so the spec matches the table that execute produces. The input config object is
 * passed on unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getssotoken;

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
 * Node model of the "GetSsoToken" node.
 */
class GetSsoTokenNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSsoTokenNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and written by saveSettingsTo, while execute and
     * configure read it.
     */
    private final GetSsoTokenNodeSettings nodeSettings = new GetSsoTokenNodeSettings();
    

    /**
     * Constructor for the node model.
     */
    protected GetSsoTokenNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }


	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/reseller/children/{childIdentifier}/auth";
		// The identifier goes through Utils.encodeUrlPathComponent before it replaces the
		// placeholder. String.valueOf turns a null identifier into the text "null" instead of
		// throwing.
		path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.childIdentifier())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Registered as a network interceptor at BODY level, so headers and bodies go to the debug
		// log. redactHeader keeps the api-key value out of that log.
		var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// The body stays null, because OkHttp rejects a GET request that has a body.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", this.getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// Any status outside 200–299 fails the node with an IOException that holds the code and,
		// when it is not empty, the body text. For example, a 404 with an empty body gives
		// "Encountered HTTP status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

    	// The mapper chosen by resultFormat reads the successful response into a table, using the
    	// same response type that configure used.
    	BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
		    	.getTable(exec, response, this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The order matches the factory's output ports: the table, then the unchanged input
			// config.
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	try {
    		// Any validation failure is replaced by one generic message that asks the user to
    		// configure the node.
    		this.nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
    	}     	
    	DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType()); 
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }
    
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    	this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

	/**
	 * This fixed type is used for the accept header and for the mapper's spec and table, so
	 * configure and execute agree.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
