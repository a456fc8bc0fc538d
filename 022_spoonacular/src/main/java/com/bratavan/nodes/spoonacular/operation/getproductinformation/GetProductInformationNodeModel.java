/*
 * Sends an HTTP GET for a single product and turns the response into a data table. execute takes
 * the server URL and interceptors from the incoming configuration spec and fills the product id
 * into the path "/food/products/{id}". It builds an OkHttp client that also logs traffic at debug
 * level, and any unsuccessful status becomes an IOException. configure validates the settings and
 * asks the same response mapper for the output spec, using the same response type, so the spec
 * matches the table execute produces. Both methods forward the input configuration unchanged on
 * the second port.
 */
package com.bratavan.nodes.spoonacular.operation.getproductinformation;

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
 * This is the model implementation of GetProductInformation.
 */
class GetProductInformationNodeModel extends NodeModel {

    /** NodeLogger for this class. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProductInformationNodeModel.class);
    
    /**
     * Holds the saved id and result format; loadValidatedSettingsFrom fills it and execute and
     * configure read it.
     */
    private final GetProductInformationNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetProductInformationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new GetProductInformationNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Uses the DEFAULT spec only when there are no input ports; otherwise the spec comes from
        // the configuration port object at index 0.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec)inObjects[0].getSpec();
        String serverUrl =  configPortObjectSpec.getUrl();
        String path = "/food/products/{id}";
        // The id is passed through Utils.encodeUrlPathComponent before substitution; with id 42
        // the path becomes "/food/products/" followed by the encoded "42".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        
        // serverUrl plus path must form an absolute http or https URL, because HttpUrl.parse
        // returns null for anything else.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    
        HttpUrl url = urlBuilder.build();
            
        // The request body stays null because OkHttp does not allow a body on a GET request.
        RequestBody requestBody = null;
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added before the logging interceptor below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Complete request and response bodies go to the debug log. Because it is a network
        // interceptor, it sees headers as they are actually sent, and redactHeader hides the value
        // of x-api-key.
        HttpLoggingInterceptor loggingInterceptor = new 
                HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();

        // build request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        
        requestBuilder.method("GET", requestBody);
        // The accept header, the mapper's table conversion and configure's output spec all use the
        // same getResponseType value.
        requestBuilder.header("accept", getResponseType());
        
        Request request = requestBuilder.build();
    
        // send request
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call; connection failures throw an IOException that leaves execute
        // unhandled.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read in full so the server's explanation can be appended to the
            // message, for example "Encountered HTTP status 404: ..." when the body is not empty.
            String bodyString = response.body().string();

            if (bodyString!=null && !bodyString.isEmpty())
                message += ": " + bodyString;

            throw new IOException(message);
        }

        // The mapper reads the response body into a table for the declared response type;
        // getResponseMapper throws if the stored identifier matches no mapper.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    
        // The number of returned objects has to match the output ports the factory declared.
        if (getNrInPorts() == 0)
            return new PortObject[] { responseTable };
        else
            return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any validation failure is replaced with one generic message asking the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException ise) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // This uses the same mapper and response type as execute, so the spec announced here
        // matches the table produced later.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0)
            return new PortObjectSpec[] { responseSpec};
        else
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        // validateSettings performs no checks, so loading accepts any settings and falls back to
        // defaults where keys are missing.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
