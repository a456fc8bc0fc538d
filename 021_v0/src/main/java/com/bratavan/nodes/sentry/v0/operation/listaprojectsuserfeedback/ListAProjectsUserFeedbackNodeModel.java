/*
 * Sends one HTTP GET for the user-feedback listing of a given organization and project and turns
 * the reply into a data table. configure validates the settings and derives the output spec from
 * the chosen response mapper. execute reads the server URL and interceptors from the incoming
 * configuration spec, fills the path from the settings, sends the request and hands the response
 * to that same mapper. Both ask for the same response type, so the spec announced in configure
 * matches the table produced.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsuserfeedback;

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
 * This is the model implementation of ListAProjectsUserFeedback.
 */
class ListAProjectsUserFeedbackNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsUserFeedbackNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final ListAProjectsUserFeedbackNodeSettings nodeSettings;
    
    /**
     * Constructor for the node model.
     */
    protected ListAProjectsUserFeedbackNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        
        this.nodeSettings = new ListAProjectsUserFeedbackNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used and only the table is returned; the
        // factory always gives one input port, so the else branch is the usual path.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/user-feedback/";
        
        // Each placeholder is replaced by its encoded value; e.g. organization "acme" and project
        // "web" give /api/0/projects/acme/web/user-feedback/, appended to the server URL.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));      
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));      
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        HttpUrl url = urlBuilder.build();
        
        RequestBody requestBody = null;
        
        final OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        // Interceptors supplied by the configuration spec are registered on the builder before the
        // logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // Level BODY logs headers and bodies of request and response at debug level; as a network
        // interceptor it sees the request after any application interceptors have run.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A GET carries no body, hence the null request body.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A non-2xx status fails the node with an IOException naming the status and, when present,
        // the body, e.g. "Encountered HTTP status 404: " followed by the server's text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // Only a successful response reaches the mapper, which reads it into a table in the format
        // chosen in the settings.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The input configuration is passed through unchanged so downstream nodes can reuse it.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the specific field
            // reported by validateSettings is not shown here.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        // Mirrors execute: the table spec first, then the input spec passed through.
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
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
    
    private String getResponseType() {
        // Used both as the accept header and as the type handed to the mapper in configure and
        // execute.
        return "application/json";
    }
}
