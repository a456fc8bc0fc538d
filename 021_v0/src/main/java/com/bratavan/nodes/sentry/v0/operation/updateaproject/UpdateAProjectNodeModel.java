/*
 * Runs the update-project call. execute reads the server URL from the incoming configuration spec,
 * fills the project path with the two encoded identifiers, and sends the JSON body with PUT
 * through an OkHttp client built from the spec's interceptors plus a debug logger. A successful
 * response becomes a table through the selected response mapper and is returned with the
 * configuration input, while any other status becomes an IOException. configure checks the
 * settings and predicts the same output specs.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaproject;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * Node model of the "UpdateAProject" node.
 */
class UpdateAProjectNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAProjectNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final UpdateAProjectNodeSettings nodeSettings = new UpdateAProjectNodeSettings();
    
    /**
     * Constructor for the node model.
     */
    protected UpdateAProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec supplies the server URL; otherwise the first
        // input's spec does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        
        
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/";
        // Each placeholder is replaced with its encoded value, and String.valueOf turns a null
        // into the text "null". With organization acme and project web, path becomes
        // /api/0/projects/acme/web/.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(
            String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(
            String.valueOf(nodeSettings.projectIdOrSlug())));
        
        // HttpUrl.parse returns null unless serverUrl plus path forms a well-formed http or https
        // URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        
        
        
        
        HttpUrl url = urlBuilder.build();
        
        
        
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        
        // The stored JSON text is sent as the request body with media type application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        
        
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its interceptors before the logger is added and the client
        // is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        
        // The logger writes request and response headers and bodies to the node's debug log, with
        // the Authorization header value redacted. As a network interceptor, it sees the request
        // as it goes out on the connection.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        requestBuilder.header("accept", getResponseType());
        
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive.
        Response response = call.execute();
        
        // Any status outside 200 to 299 fails the node. The message gives the status code and,
        // when there is one, the response body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
       
        // The mapper chosen by resultFormat turns the response into the output table, using the
        // same response type that was sent in the accept header.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] {
                responseTable,
                inObjects[0],
            };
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
            // Any validation failure is replaced by one generic message, so the specific reason is
            // not shown here.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Output specs are derived without contacting the server, and their count and order match
        // what execute returns.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0],
            };
        }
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
        return "application/json";
    }
    
}
