/*
 * Sends one HTTP GET for a single issue and turns the reply into a data table. configure checks
 * the settings and derives the output spec without contacting the server. execute builds the URL
 * from the input configuration's server URL and the two path values, then sends the request
 * through an OkHttp client that carries the configuration's interceptors plus a body logger. The
 * selected mapper reads the response, and the input configuration object is forwarded unchanged as
 * the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissue;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * This is the model implementation of RetrieveAnIssue.
 * Retrieve an Issue
 */
class RetrieveAnIssueNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAnIssueNodeModel.class);

    /**
     * Read by configure and execute; refilled from stored settings each time
     * loadValidatedSettingsFrom runs.
     */
    private final RetrieveAnIssueNodeSettings nodeSettings = new RetrieveAnIssueNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected RetrieveAnIssueNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default configuration is used; otherwise the connected
        // configuration's spec supplies URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }   
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/";
        // Each placeholder is replaced by the encoded value of its setting. String.valueOf would
        // turn a null into the text null, but validateSettings in configure rejects null values
        // first.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace(
            "{issue_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueId())));
        
        // The path is joined to the server URL by plain concatenation, so a server URL ending in a
        // slash yields a double slash before api.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        HttpUrl url = urlBuilder.build();
            
        RequestBody requestBody = null;
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // As a network interceptor, this logs request and response headers and bodies at debug
        // level, with the Authorization header value redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is passed to the mapper below and in configure, so the table built
        // here matches the spec announced at configure time.
        requestBuilder.header("accept", getResponseType());
        
        Request request = requestBuilder.build();        
        Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        Response response = call.execute();       
        
        // Any status outside 200 to 299 fails the node. The message carries the code and any body
        // text, for example Encountered HTTP status 404: followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // The outputs line up with the factory's out ports: the table first, then the unchanged
        // input configuration.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the specific missing
            // field is not reported here.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        
        // The output spec comes from the mapper alone, so downstream nodes see the columns before
        // execute runs.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec)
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
        // Loaded without prior checks because validateSettings accepts anything; missing keys fall
        // back to the defaults in the settings class.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void reset() {
    }

    /**
     * Fixed media type, used both as the accept header and as the type handed to the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
