/*
 * Sends the configured JSON body as a POST to /couponCollections under the server URL held in the
 * input configuration spec, and turns the reply into a table using the selected response mapper.
 * configure validates the settings and gets the output spec from the same mapper, so both use the
 * same "application/json" response type. When there is an input port, the input configuration
 * object is passed through as the second output. Settings are kept in a settings object that is
 * filled by loadValidatedSettingsFrom and read by both execute and configure; nothing is saved as
 * node internals.
 */
package com.bratavan.nodes.brevo.v3.operation.createcouponcollection;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class CreateCouponCollectionNodeModel extends NodeModel {
	
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateCouponCollectionNodeModel.class);
    
    /**
     * Filled only through loadValidatedSettingsFrom; until then, it holds the class defaults.
     */
    private final CreateCouponCollectionNodeSettings nodeSettings = new CreateCouponCollectionNodeSettings();
    
    protected CreateCouponCollectionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
        
    	ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single input port, the else branch runs; DEFAULT applies only to a
        // model built with no input ports.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The input spec supplies both the server URL and the interceptors added to the HTTP
            // client below.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
    	// set up request URL builder
        
    	final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/couponCollections";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        
        final HttpUrl url = urlBuilder.build();
        
        // set up request body (if necessary)
        RequestBody requestBody= RequestBody.create(new byte[0], (MediaType) null);
        // The body text goes out unchanged with the JSON media type; it is not parsed first, so
        // malformed JSON is only rejected by the server.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        
        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the logging interceptor
        // is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Request and response are logged in full, including bodies, at debug level through the
        // node logger.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // As a network interceptor, the logger sees headers exactly as sent, so the api-key value
        // is hidden in the log output.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        // build request
        // set URL
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        		
        // send request
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        
        // set Accept header
        requestBuilder.header("accept", getResponseType());
        
        // build request
        Request request = requestBuilder.build();
        
        // execute request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until a response arrives; a connection failure throws IOException and fails the
        // node.
        final Response response = call.execute();
        // Any non-2xx status fails the node. For example, a 400 with body {"code":"x"} becomes the
        // message "Encountered HTTP status 400: {"code":"x"}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
        
        // Process the response and generate output data depending on the selected response mapper 
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output array must match the declared output ports, so this uses the same port-count
        // test as configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        } else {
            return new PortObject[]{
                    responseTable,
                    inObjects[0] //pass through
            };
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message that tells the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        
        //Create the response table spec
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                    responseSpec
            };
        } else {
            return new PortObjectSpec[]{
                    responseSpec,
                    inSpecs[0] //pass through
            };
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
    	nodeSettings.saveSettingsTo(settings);
    }
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    	
    }
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    	nodeSettings.loadSettingsFrom(settings);
    }
    @Override
    protected void reset() {
        
    }
    /**
     * The single media type used for the Accept header and for both the mapper's spec and its
     * table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
