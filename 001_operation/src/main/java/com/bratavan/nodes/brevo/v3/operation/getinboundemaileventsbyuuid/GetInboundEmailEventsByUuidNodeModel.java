/*
 * Sends a single GET request to the inbound events endpoint for the configured uuid and turns the
 * JSON response into a data table. execute reads the server URL and interceptors from the incoming
 * configuration spec, builds the URL from the uuid and sends the request through a logging client.
 * It fails on a non-success status and otherwise hands the response to the selected mapper.
 * configure checks the settings and predicts the same output specs, in the same port order, that
 * execute returns.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemaileventsbyuuid;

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

// the logic of the node
class GetInboundEmailEventsByUuidNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger( GetInboundEmailEventsByUuidNodeModel.class );

    private final GetInboundEmailEventsByUuidNodeSettings nodeSettings = new GetInboundEmailEventsByUuidNodeSettings();
    
    protected GetInboundEmailEventsByUuidNodeModel( final PortType[] inPorts,
                                   final PortType[] outPorts ) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute( final PortObject[] inObjects,
                                    final ExecutionContext exec ) throws Exception {
        // With no input ports a default configuration is used; otherwise the spec of the first
        // input port supplies the URL and interceptors.
        final ConfigPortObjectSpec configPortObjectSpec;
        if( getNrInPorts() == 0 ) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/inbound/events/{uuid}";
        // The uuid is encoded before it replaces the placeholder. String.valueOf would turn a null
        // uuid into the text null, but configure rejects an empty uuid before execute runs.
        path = path.replace("{uuid}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.uuid())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // A GET request carries no body.
        final RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added first; the logging interceptor is then added
        // as a network interceptor, so it sees the request as actually sent.
        configPortObjectSpec.addInterceptors( clientBuilder );
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor( logMessage -> LOGGER.debug( logMessage ) );
        // BODY level logs headers and bodies at debug level, with the api-key header value
        // redacted in that log.
        loggingInterceptor.setLevel( HttpLoggingInterceptor.Level.BODY );
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor( loggingInterceptor );
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call that throws IOException on network failure.
        Response response = call.execute();

        // A failed status becomes an IOException with the code and any response body, for example
        // "Encountered HTTP status 404: " followed by the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException( message );
        }

        // The same response type that was sent as the accept header tells the mapper how to read
        // the body.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
            exec, response, getResponseType() );

        // The input configuration object is passed through unchanged as the second output.
        if( getNrInPorts() == 0 ) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    /**
     * The type is fixed to JSON and used both for the accept header and by the mapper, so the two
     * always agree.
     */
    private String getResponseType() {
        return "application/json";
    }

    @Override
    protected PortObjectSpec[] configure( final PortObjectSpec[] inSpecs )
        throws InvalidSettingsException {
        // validate settings
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced by a general prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // configure the output data table spec
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Specs are returned in the same order as the objects from execute: the table spec, then
        // the incoming configuration spec.
        if( getNrInPorts() == 0 ) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no state beyond its settings, so there are no internals to load or save.
     */
    @Override
    protected void loadInternals( final File nodeInternDir, final ExecutionMonitor exec )
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals( final File nodeInternDir, final ExecutionMonitor exec )
            throws IOException, CanceledExecutionException {
    }


    @Override
    protected void saveSettingsTo( final NodeSettingsWO settings ) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks are done here; settings are loaded as they are and checked later in configure.
     */
    @Override
    protected void validateSettings( final NodeSettingsRO settings ) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom( final NodeSettingsRO settings ) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
}
