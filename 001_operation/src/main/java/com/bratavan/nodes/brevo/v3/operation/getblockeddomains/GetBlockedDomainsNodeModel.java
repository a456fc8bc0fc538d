/*
 * Sends one HTTP GET to the configured server's blocked-domains path and turns the reply into a
 * KNIME table. configure checks only that a result format is set, then asks the matching response
 * mapper for the output table spec. execute builds an OkHttp client with the configuration port's
 * interceptors plus a debug logger, sends the request, and fails on any status outside 200–299. It
 * then hands the response to that same mapper. The settings object is the only per-instance state;
 * the framework fills it through loadValidatedSettingsFrom and reads it back through
 * saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.getblockeddomains;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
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
 * This is the model implementation of GetBlockedDomains.
 * The GetBlockedDomains operation.
 *
 */
class GetBlockedDomainsNodeModel extends NodeModel {
    
    /**
     * The logger instance.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBlockedDomainsNodeModel.class);
        
    /**
     * configure and execute both resolve the response mapper from this object, so the declared
     * spec and the produced table come from the same mapper.
     */
    private final GetBlockedDomainsNodeSettings nodeSettings = new GetBlockedDomainsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetBlockedDomainsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no in-port the default configuration is used. Otherwise the server URL and
        // interceptors come from the incoming configuration object's spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

                
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smtp/blockedDomains";
        // The path is joined to the server URL by plain string concatenation, and no query
        // parameters are added before the URL is built.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body on GET, so this must stay null when passed to method
        // below.
        RequestBody requestBody = null;
                
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // The logger is a network interceptor added after the configuration's interceptors. It
        // therefore records the request as sent, including headers those interceptors set. BODY
        // level logs full bodies at debug level, with the api-key header value masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
                
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        
        exec.setProgress("Sending request");
        
        
        requestBuilder.method("GET", requestBody);
                

        String responseType = getResponseType();
        // The accept header and the mapper both take getResponseType, so the requested content
        // type matches the one the mapper is told about.
        requestBuilder.header("accept", responseType);
                
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
                
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network failure surfaces as an IOException and
        // fails the node.
        Response response = call.execute();

        // A failing status becomes an IOException carrying the server's body when there is one,
        // for example "Encountered HTTP status 401: " followed by that body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        ResponseMapper responseMapper = nodeSettings.getResponseMapper();
        BufferedDataTable responseTable = responseMapper.getTable(exec, response, getResponseType());
                
        // Mirrors configure: the table comes first, then the unchanged input configuration object,
        // which downstream nodes can reuse.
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
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Replaces the underlying validation message with a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        ResponseMapper responseMapper = nodeSettings.getResponseMapper();
        DataTableSpec responseSpec = responseMapper.getSpec(getResponseType());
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
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }


    /**
     * Fixed to JSON; the same value feeds the accept header and both mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }

}
