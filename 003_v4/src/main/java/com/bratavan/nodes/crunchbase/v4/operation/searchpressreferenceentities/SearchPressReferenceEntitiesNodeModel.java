/*
 * Runs the node by sending the stored JSON body as a POST to the press-references search path of
 * the server named in the input configuration. The reply is turned into a table by the chosen
 * response mapper. configure checks the settings and predicts the output spec from that same
 * mapper, so both methods need the settings to be loaded first. The input configuration object is
 * passed on unchanged as the second output. The settings live in one field that the framework
 * fills through loadValidatedSettingsFrom and reads back through saveSettingsTo.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpressreferenceentities;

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
 * Node model of the "Search Press Reference Entities" node.
 */
class SearchPressReferenceEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchPressReferenceEntitiesNodeModel.class);

    /**
     * Holds the body and result format between calls and is read by both configure and execute.
     */
    private final SearchPressReferenceEntitiesNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected SearchPressReferenceEntitiesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new SearchPressReferenceEntitiesNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the default configuration is used and only the table is returned,
        // which matches the port counts used in configure.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        // build request
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/searches/press_references";

        // The URL is built by plain string concatenation, so a trailing slash on the server URL
        // yields a double slash before the path.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(String.format("%s%s", serverUrl, path)).newBuilder();
        
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The input configuration adds its interceptors to this builder before build, because a
        // built OkHttpClient cannot take more.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // allow connection logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        // At BODY level, the headers and bodies of each exchange go to the debug log. The user key
        // header is masked so that its value does not appear there.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper both take getResponseType, so the requested format and
        // the parsed format stay the same.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // process response
        Response response = call.execute();
        // For a non-success status, the body is read into the message and the node fails. For
        // example, status 401 with a body gives "Encountered HTTP status 401: " followed by that
        // body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // try to extract error message from response body
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by the stored result format reads the response into the output
        // table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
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
            // Any validation failure is replaced by one generic message, so the underlying reason
            // is not shown to the user.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        
        // The spec comes from the same mapper that execute uses, so the predicted columns match
        // the real table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
    	// Settings are loaded without checks, since validateSettings here accepts anything.
    	// Missing keys fall back to the defaults in the settings class.
    	nodeSettings.loadSettingsFrom(settings);

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    /**
     * Single source of the media type used both for the accept header and for mapping the
     * response.
     */
    private String getResponseType() {
        return "application/json";
    }
}
