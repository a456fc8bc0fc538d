package com.bratavan.nodes.spoonacular.operation.computeingredientamount;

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
 * This is the model implementation of ComputeIngredientAmount.
 *
 */
class ComputeIngredientAmountNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger( ComputeIngredientAmountNodeModel.class );

    // the settings object which is used to retrieve and 
    // store the settings (from the dialog or from a settings file)
    // of the node that are used in the node model
    private final ComputeIngredientAmountNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected ComputeIngredientAmountNodeModel( final PortType[] inPorts, final PortType[] outPorts ) {
        super( inPorts, outPorts );
        nodeSettings = new ComputeIngredientAmountNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute( final PortObject[] inObjects, final ExecutionContext exec ) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one in-port. With zero ports, this falls back to the default
        // server config.
        if( getNrInPorts() == 0 ) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        // create path and map variables
        String path = "/food/ingredients/{id}/amount";
        // The id is percent-encoded as a single path segment, e.g. id "9266" gives
        // "/food/ingredients/9266/amount". A null id becomes the text "null".
        path = path.replace( "{id}", Utils.encodeUrlPathComponent( String.valueOf( nodeSettings.id() ) ) );
        // parse inputs
        final HttpUrl.Builder urlBuilder = HttpUrl.parse( serverUrl + path ).newBuilder();
        // OkHttp encodes query values. A null setting is sent as the literal text "null".
        urlBuilder.addQueryParameter( "nutrient", String.valueOf( nodeSettings.nutrient() ) );
        urlBuilder.addQueryParameter( "target", String.valueOf( nodeSettings.target() ) );
        // unit is sent only when enabled. The stored unit text is otherwise left out of the
        // request.
        if( nodeSettings.unitEnabled() ) {
            urlBuilder.addQueryParameter( "unit", String.valueOf( nodeSettings.unit() ) );
        }
        final HttpUrl url = urlBuilder.build();
        final RequestBody requestBody = null;
        // create HTTP call
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added before the logging interceptor. Logging is a network
        // interceptor, so it logs the request as sent, after application interceptors have run.
        configPortObjectSpec.addInterceptors( clientBuilder );
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor( (msg) -> LOGGER.debug( msg ) );
        // BODY level logs full headers and bodies at debug level.
        loggingInterceptor.setLevel( HttpLoggingInterceptor.Level.BODY );
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor( loggingInterceptor );
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url( url );
        exec.setProgress( "Sending request" );
        // OkHttp requires a null body for GET.
        requestBuilder.method( "GET", requestBody );
        requestBuilder.header( "accept", getResponseType() );
        final Request request = requestBuilder.build();
        final Call call = client.newCall( request );
        exec.setProgress( "Receiving response" );
        final Response response = call.execute();
        // Any non-2xx status fails the node with an IOException, e.g. "Encountered HTTP status
        // 404: <body>". The body text is appended only when non-empty.
        if( !response.isSuccessful() ) {
            String message = "Encountered HTTP status " + response.code();
            // string() reads the whole body and closes it.
            final String bodyString = response.body().string();
            if( bodyString != null && !bodyString.isEmpty() ) {
                message += ": " + bodyString;
            }
            throw new IOException( message );
        }
        // The same media type sent as the Accept header tells the mapper how to parse the body.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable( exec, response, getResponseType() );
        if( getNrInPorts() == 0 ) {
            return new PortObject[] { responseTable };
        } else {
            // The input config is passed through unchanged as the second output.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure( final PortObjectSpec[] inSpecs ) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException exception) {
            throw new InvalidSettingsException( "Missing configuration – please configure the node." );
        }
        // The output spec comes from the mapper alone, so configure never calls the server.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec( getResponseType() );
        if( getNrInPorts() == 0 ) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals( final File nodeInternDir, final ExecutionMonitor exec ) throws IOException,
                    CanceledExecutionException {
        // there are currently no internals stored in this node model
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals( final File nodeInternDir, final ExecutionMonitor exec ) throws IOException,
                    CanceledExecutionException {
        // there are currently no internals stored in this node model
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo( final NodeSettingsWO settings ) {
        nodeSettings.saveSettingsTo( settings );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings( final NodeSettingsRO settings ) throws InvalidSettingsException {
        // no validation here; the settings are validated in configure
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom( final NodeSettingsRO settings ) throws InvalidSettingsException {
        // the settings object is used (1) within the dialog components to
        // display user-entered or modified settings and (2) within the node model
        // to get and use these settings during execution.
        nodeSettings.loadSettingsFrom( settings );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // this node model has no internal state. There is nothing to reset.
    }

    /**
     * This is the only media type used, both for the Accept header and for building the table
     * spec.
     */
    private String getResponseType() {
        return "application/json";
    }

}
