/*
 * Sends a GET request for a recipe's price breakdown PNG and turns the response into a data table.
 * configure checks the settings and gets the output table spec from the chosen response mapper.
 * execute reads the server URL and interceptors from the incoming configuration spec, builds the
 * path from the stored id, sends the request with OkHttp, fails on a non-success status, and hands
 * the response to the same mapper. Settings come in through loadValidatedSettingsFrom and go out
 * through saveSettingsTo, using the one settings object that configure and execute read. The
 * configuration port object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.pricebreakdownbyidimage;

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
 * Node model that requests the price breakdown widget image of a recipe.
 * 
 */
class PriceBreakdownByIDImageNodeModel extends NodeModel {

    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(PriceBreakdownByIDImageNodeModel.class);

    private final PriceBreakdownByIDImageNodeSettings nodeSettings = new PriceBreakdownByIDImageNodeSettings();
        

    /**
     * Constructor for the node model.
     */
    protected PriceBreakdownByIDImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
    	super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port a default configuration is used; otherwise the spec of the incoming
		// configuration object supplies the server URL and the client setup.
		if (getNrInPorts()==0) 
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		else
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		
		String serverUrl = configPortObjectSpec.getUrl();

		
		// create path and map variables
		String path = "/recipes/{id}/priceBreakdownWidget.png";
		// The id is path-encoded before it is substituted. For id 42 the path becomes
		// /recipes/42/priceBreakdownWidget.png, which is then appended to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		
		
		// create url
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
				
		// create http body
		RequestBody requestBody = null;
				
		// create http client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder(); 
		// This lets the configuration attach its own interceptors to the client before the client
		// is built.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
	    // BODY level logs the headers and bodies of each exchange to the debug log. As a network
	    // interceptor it sees the request as sent, so the x-api-key header is redacted to keep its
	    // value out of the log.
	    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((s) -> LOGGER.debug(s));
	    loggingInterceptor.setLevel( HttpLoggingInterceptor.Level.BODY );
	    loggingInterceptor.redactHeader("x-api-key");
	    
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		
		// create http request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
				
		// The body is null because OkHttp rejects a request body on GET.
		requestBuilder.method("GET", requestBody);
		// This asks for the same media type that configure and the mapper use.
		requestBuilder.header("accept", getResponseType());
		
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		
		// execute http request
		exec.setProgress("Receiving response");
		Response response = call.execute();
		
		// check if successfull
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code(); 
			// The error body is read and appended to the message so the failure shows the server's
			// reason, and throwing fails the node execution.
			String bodyString = response.body().string();
			if (bodyString!=null && !bodyString.isEmpty())
				message += ": " + bodyString;
			throw new IOException(message); 
		}
		

		// The mapper turns the response into a table that matches the spec from configure, since
		// both calls pass the same media type.
		BufferedDataTable responseTable =
				nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
			
		if (getNrInPorts()==0)
			return new PortObject[]{responseTable};
		else
			return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message asking the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec =nodeSettings.getResponseMapper().getSpec (getResponseType());
		
		// The output arrays match execute: the table spec first, then the input spec passed
		// through.
		if (getNrInPorts()==0)
			return new PortObjectSpec[]{responseSpec};
		else
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	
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
    	
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    /**
     * This is the single place for the expected media type, used by the accept header, the output
     * spec and the response mapping.
     */
    private String getResponseType() {
    	return "image/png";
    }
}
