/*
 * Sends one PATCH request that updates a tracking setting and converts the reply into a KNIME
 * table. configure checks the settings and returns the spec of the chosen response mapper. execute
 * joins the config spec's base URL with the id path and attaches the JSON body, accept header and
 * revision header. It then sends the request through a client that carries the config interceptors
 * and a debug logger, and maps a successful reply with that same mapper. An input port, when
 * present, provides the config spec and is handed on unchanged as a second output. Without one,
 * ConfigPortObjectSpec.DEFAULT supplies the URL.
 */
package com.bratavan.nodes.klaviyo.operation.updatetrackingsetting;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Node model that updates a tracking setting via a PATCH request.
 * 
 */
@SuppressWarnings("restriction")
class UpdateTrackingSettingNodeModel extends WebUINodeModel<UpdateTrackingSettingNodeSettings> {

    /**
     * Target of the HTTP trace lines that the logging interceptor in execute writes at debug
     * level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateTrackingSettingNodeModel.class);

    /**
     * Constructor for the node model.
     * 
     * @param configuration the node creation configuration
     */
    protected UpdateTrackingSettingNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateTrackingSettingNodeSettings.class);
    }

    /**
     * The number of in-ports given here decides, through getNrInPorts, whether a config port is
     * read and passed through.
     */
    protected UpdateTrackingSettingNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UpdateTrackingSettingNodeSettings.class);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final UpdateTrackingSettingNodeSettings modelSettings) throws Exception {
        
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Port 0 must carry a ConfigPortObjectSpec; any other spec fails this cast with a
            // ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        final String serverUrl = configPortObjectSpec.getUrl();
        
        String path = "/api/tracking-settings/{id}";
        
         // A null id would become the text "null" here, but configure has already rejected null or
         // empty ids through validateSettings.
         path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));


        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. OkHttp refuses PATCH without a body, so an empty byte
        // array with no media type is supplied when it is null.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null);
        
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();  
        configPortObjectSpec.addInterceptors(builder);
    
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs the headers and full bodies in both directions, so credentials are
        // removed by the redaction below.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        logging.redactHeader("Authorization");
            
        // Added as a network interceptor, the logger records the final request, including headers
        // set by the config spec's interceptors.
        builder.addNetworkInterceptor(logging);
        final OkHttpClient client = builder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("PATCH", requestBody);
            
        // The same media type goes to the mapper after the call, so the requested and the parsed
        // formats match.
        requestBuilder.header("accept", modelSettings.getResponseType());
    
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
            
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures throw an IOException that fails
        // the node.
        final Response response = call.execute();
                        
        // Codes outside 200 to 299 stop here. For example, a 400 with body "bad" gives
        // "Encountered HTTP status 400: bad", while an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
                    
            throw new IOException(message);
        }
                    
        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());
            
        // The output order must match configure: the table first, then the config port object
        // passed through.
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final UpdateTrackingSettingNodeSettings modelSettings)
            throws InvalidSettingsException {
        
        modelSettings.validateSettings();
        
        // configure and execute take the spec and the table from the same mapper, so the declared
        // columns match the produced ones.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
