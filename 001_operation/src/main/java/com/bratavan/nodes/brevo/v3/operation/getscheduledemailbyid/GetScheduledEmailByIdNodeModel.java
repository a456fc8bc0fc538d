/*
 * Runs the node's single HTTP call. It fetches a scheduled email's status by identifier and turns
 * the response into a table. execute reads the server URL and client interceptors from the
 * incoming configuration spec and fills the identifier into the path. It adds each optional query
 * parameter only when its enable flag is set, sends a GET with OkHttp, and fails on any
 * non-success status. configure validates the shared settings and predicts the output spec from
 * the same mapper and response type that execute uses, so the two stay consistent. The input
 * configuration object is forwarded as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getscheduledemailbyid;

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
 * This is the model implementation of GetScheduledEmailById node.
 */
class GetScheduledEmailByIdNodeModel extends NodeModel {
    
    /**
     * Receives the HTTP debug log produced by the logging interceptor in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetScheduledEmailByIdNodeModel.class);
    
    // Define settings
    private final GetScheduledEmailByIdNodeSettings nodeSettings = new GetScheduledEmailByIdNodeSettings();
    
    /**
     * Constructor for the node model.
     */
    protected GetScheduledEmailByIdNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    
        // With no input port, the built-in default spec supplies the URL and interceptors;
        // otherwise the first input's spec does.
        ConfigPortObjectSpec configPortObjectSpec;
         if (getNrInPorts() == 0) {
              configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
          } else {
              configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
          }
    
        // Build request URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smtp/emailStatus/{identifier}";
        
        // The identifier is passed through Utils.encodeUrlPathComponent and then substituted. For
        // example, "abc" gives "/smtp/emailStatus/abc". String.valueOf turns a null identifier
        // into "null".
        path = path.replace("{identifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.identifier())));
        
        // The path is appended straight onto the server URL, so the spec's URL must be an absolute
        // http(s) URL for HttpUrl to parse it.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A disabled parameter is left out entirely, not sent empty. For example, only limit
        // enabled at 10 yields "?limit=10", and addQueryParameter handles the percent-encoding.
        if (nodeSettings.startDateEnabled())
         urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
        if (nodeSettings.endDateEnabled())
         urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
        if (nodeSettings.sortEnabled())
         urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        if (nodeSettings.statusEnabled())
         urlBuilder.addQueryParameter("status", String.valueOf(nodeSettings.status()));
        if (nodeSettings.limitEnabled())
         urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        if (nodeSettings.offsetEnabled())
         urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        
    
        HttpUrl url = urlBuilder.build();
        
        // Build request body
        RequestBody requestBody = null;
        
        // Build request
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full request and response bodies, at debug level only.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps the api-key header's value out of the log output while the rest of the headers are
        // still logged.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        
        // The same media type is handed to the response mapper below, so the requested format and
        // the parsing agree.
        requestBuilder.header("accept", getResponseType());
    
        Request request = requestBuilder.build();
        
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as an IOException from this
        // call.
        Response response = call.execute();
        
        // Any non-2xx status fails the node. For example, a 404 with an empty body gives
        // "Encountered HTTP status 404", and a body, if present, is appended after a colon.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message += ": " + bodyString;
            throw new IOException(message);
        }
        
        // Consumes the response body and builds the output table using the mapper chosen in the
        // dialog.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input object is returned unchanged so later nodes can reuse the same
            // configuration.
            return new PortObject[] { responseTable, inObjects[0] };
        }
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        
        try {
            // Settings are checked here, because validateSettings below accepts anything.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by this generic message, and the original detail
            // is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        
        // The output table spec depends only on the mapper and the fixed response type, so it is
        // known before any request is sent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The incoming configuration spec is passed through to match the second output port.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        
        // Writes the current shared settings object as is, with no validation at this point.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Overwrites the shared settings object, which configure and execute read next.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}
    
    /**
     * Fixed to JSON. It is used for both the accept header and the mapper calls, so changing it
     * here affects both.
     */
    private String getResponseType() {
        return "application/json";
    }

}
