/*
 * Runs one HTTP GET for a city and turns the response into a table. The base URL comes from the
 * config port spec on the optional first input port, or from a default spec when the node has no
 * input port. The path is /cities/{id}/ and the accept header is the chosen response type. A
 * non-success status raises an IOException carrying the status and body; otherwise the selected
 * mapper builds the output table. configure validates the settings and reports the mapper's table
 * spec, and any input config port is passed through unchanged as the second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citiesread;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * This is the model implementation of CitiesRead.
 * This node reads out a city by its id
 *
 */
class CitiesReadNodeModel extends NodeModel {
    
    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CitiesReadNodeModel.class);
        
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final CitiesReadNodeSettings nodeSettings = new CitiesReadNodeSettings();
    /**
     * Constructor for the node model.
     */
    protected CitiesReadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is nothing to read a server URL or interceptors from, so the
        // default config spec is used.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        
        String path = "/cities/{id}/";
        // The id's decimal string, passed through Utils.encodeUrlPathComponent, replaces the
        // placeholder, giving "/cities/" plus the encoded id plus "/".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));
        
        // Plain string concatenation, so a serverUrl ending in "/" yields a double slash before
        // "cities".
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        
        // OkHttp rejects a non-null body for GET, so null is required here.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors to the builder before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> CitiesReadNodeModel.LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor this logs full request and response bodies at debug level, with
        // the Authorization header value redacted.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build(); 
        final okhttp3.Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);   
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        
        // For example "application/json" asks the server for JSON, and the mapper below is told
        // the same type.
        requestBuilder.header("accept", this.getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as exceptions from here.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the error body consumes it; it is only appended to the message when
            // non-empty.
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }
        
        // The mapper reads the response body and builds a table matching the spec that configure
        // reported.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        // The number of outputs follows the number of input ports, so the config object is
        // forwarded only when one came in.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            // Any validation failure is replaced by one generic message asking the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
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
        this.nodeSettings.saveSettingsTo(settings);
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
        // validateSettings accepts everything, so missing keys are covered only by the defaults in
        // loadSettingsFrom.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        
    }

    private String getResponseType() {
        return this.nodeSettings.responseType();
    }

}
