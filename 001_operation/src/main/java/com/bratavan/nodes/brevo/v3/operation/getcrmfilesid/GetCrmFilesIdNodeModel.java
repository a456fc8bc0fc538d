/*
 * Fetches one CRM file by id over HTTP and returns the JSON response as a table. execute builds
 * the request URL from the configured server URL and the percent-encoded id. It then assembles an
 * OkHttp client from the configuration's interceptors plus a debug logging interceptor, and sends
 * a GET request. Any non-2xx status becomes an IOException. A successful response is turned into a
 * table by the mapper chosen in the settings, and the input configuration is passed through.
 * configure validates the same settings and derives the table spec from the same mapper and
 * response type, so the spec matches the executed table.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmfilesid;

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
 * This is the model implementation of GetCrmFilesId.
 * 
 */
class GetCrmFilesIdNodeModel extends NodeModel {
    
    /**
     * Receives the HTTP traffic at debug level through the logging interceptor set up in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCrmFilesIdNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom; configure and execute both read it.
     */
    private final GetCrmFilesIdNodeSettings nodeSettings = new GetCrmFilesIdNodeSettings();
    
    /**
     * Constructor for the node model.
     */
    protected GetCrmFilesIdNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The zero-port branch falls back to ConfigPortObjectSpec.DEFAULT. With the factory's
        // single input port, the spec comes from inObjects[0].
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        // region Operation backend logic
        
        String serverUrl = configPortObjectSpec.getUrl();
        // The {id} placeholder is replaced by the id encoded as a path component. For example, id
        // 42 on server URL U gives U + "/crm/files/42".
        String path = "/crm/files/{id}";
        // path parameters
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
        // newBuilder on the next line then throws a NullPointerException.
        final HttpUrl parsedServerUrl = HttpUrl.parse(serverUrl + path);
        
        final HttpUrl.Builder urlBuilder = parsedServerUrl.newBuilder();
        // No query parameters exist for this operation, so the builder is built unchanged.
        final HttpUrl url = urlBuilder.build();
        // GET carries no body. OkHttp rejects a non-null body for GET with an
        // IllegalArgumentException.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added before the logging interceptor is registered.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // configure logging on debug level, just for the case where the user wants debugging details
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(final String message) {
                LOGGER.debug(message);
            }
        });
        // limit the logging to the relevant level
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies. The api-key header value is masked in that output.
        loggingInterceptor.redactHeader("api-key");
        // needs to be a network interceptor, to log also the redirection, in case of 3xx
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is later passed to the mapper, so the requested format and the
        // parsed format match.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures propagate as IOException from
        // execute.
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. A 404 with body B produces the message
        // "Encountered HTTP status 404: B", and an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // Chosen by the stored result format, as in configure, so the table conforms to the spec
        // returned there.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // endregion
        
        if (getNrInPorts() == 0) {
            // Output order follows the factory's port declaration: table first, then the unchanged
            // configuration object.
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
        // validate dialog settings
        try {
            // The specific message is replaced by a generic one, so a missing Id and a missing
            // format look the same to the user.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // Built before execution so that downstream nodes see the table structure at configure
        // time.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        // return the table configuration and the passthrough spec
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The input configuration spec is forwarded unchanged to the second output.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
    /**
     * Used both as the accept header and as the mapper's response type.
     */
    private String getResponseType() {
        return "application/json";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Delegates to the settings object, which writes both keys.
        nodeSettings.saveSettingsTo(settings);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // no logic needed here
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Accepts stored values as they are. An unknown format only fails later, when
        // getResponseMapper is called.
        nodeSettings.loadSettingsFrom(settings);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }
}
