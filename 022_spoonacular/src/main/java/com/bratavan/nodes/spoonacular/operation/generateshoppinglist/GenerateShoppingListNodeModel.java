/*
 * Runs the node. It takes the connection configuration from the input port, builds a POST request
 * to the meal planner shopping-list path for the configured user and date range, sends it with
 * OkHttp and turns the response into a table through the chosen response mapper. configure
 * validates the settings and predicts the output specs before execute runs. Both read the same
 * settings object, which the framework fills through loadValidatedSettingsFrom. The input
 * configuration is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.generateshoppinglist;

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
 * This is the model implementation of Generate Shopping List.
 *
 */
class GenerateShoppingListNodeModel extends NodeModel {
    
    // the logger instance
    private static final NodeLogger LOGGER =  NodeLogger.getLogger(GenerateShoppingListNodeModel.class);

    /**
     * Read by configure and execute. It is filled through loadValidatedSettingsFrom and written
     * out by saveSettingsTo.
     */
    private final GenerateShoppingListNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GenerateShoppingListNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        
        nodeSettings = new GenerateShoppingListNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects,
            ExecutionContext exec) throws Exception {
    	ConfigPortObjectSpec configPortObjectSpec;
		// With zero input ports the default configuration supplies the server URL. The factory
		// always creates one input, so normally the spec of that port object is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		//
		// Prepare Request
		HttpUrl url;
        // create a builder with the parsed base url
        String path = "/mealplanner/{username}/shopping-list/{start-date}/{end-date}";
        // Path “username”
        path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));
        // Path “start-date”
        path = path.replace("{start-date}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.startDate())));
        // Path “end-date”
        path = path.replace("{end-date}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.endDate())));

        // Each path placeholder has been replaced by an encoded setting value. String.valueOf
        // turns a null setting into the text "null", which the validation in configure normally
        // prevents. HttpUrl.parse returns null when the joined text is not a valid http or https
        // URL, so the server URL must form one.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    	// Query parameter “hash”
    	urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));
        url = urlBuilder.build();

		// The POST sends zero bytes with no media type, because the request data sits in the path
		// and the hash query parameter.
		RequestBody requestBody = RequestBody.create(new byte[0], null);

        //
        // Prepare Client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added first. The logging interceptor is then added
        // as a network interceptor, so it sees the request as it is finally sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add log interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level the log would show full headers and the URL, so the x-api-key header and
        // the hash query parameter are masked in the debug output.
        loggingInterceptor.redactHeader("x-api-key");
        loggingInterceptor.redactQueryParams("hash");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();


		//
		// Build Request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
        
        // Execute Request
        // Send Request
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // The Accept header and the mapper both use getResponseType, so the requested format and
        // the parsed format stay the same.
        requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
        // Receive Response
        exec.setProgress("Receiving response");
		// execute blocks until the response arrives; a network failure surfaces as an IOException
		// and fails the node.
		Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read with string(), which consumes it. The message then reads, for
            // example, "Encountered HTTP status 404: " followed by the server's text.
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message +=  ": " + body;
            }
            throw new IOException(message);
        }

        // On success the mapper builds the table through exec, so the table belongs to this node's
        // execution context.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // The returned array must match the factory's ports: the table first, then the unchanged
        // input configuration.
        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        } else {
        	return new PortObject[] { responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the specific missing field
        // is not reported here. configure keeps failing until every required value is set.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                "Missing configuration \u2013 please configure the node.");
        }
        
        // The output spec comes from the same mapper and response type that execute uses, so the
        // predicted columns match the produced table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

    	// nothing to do
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

    	// nothing to do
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

    	// nothing to do
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

    	// validateSettings above accepts anything, so the required-value checks happen in
    	// configure and in the dialog's save.
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    /**
     * Fixed to JSON. Used for the Accept header and for the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
