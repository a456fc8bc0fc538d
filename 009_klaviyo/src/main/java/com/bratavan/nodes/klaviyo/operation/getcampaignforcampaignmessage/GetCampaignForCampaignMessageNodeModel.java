/*
 * Sends one GET request for the campaign linked to a campaign message and turns the reply into a
 * KNIME table. execute takes the server URL and interceptors from the optional config input port,
 * or a default when the node has no input. It builds the URL from the encoded id plus optional
 * repeated fields[campaign] parameters, and sends it with accept and revision headers. A
 * successful reply goes to the mapper chosen in the settings. configure asks the same mapper for
 * the output spec without contacting the server, and an input config is passed through as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignforcampaignmessage;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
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
 * This is the model implementation of Get campaign for campaign message.
 * Gets the campaign associated with a campaign message
 *
 */
class GetCampaignForCampaignMessageNodeModel extends WebUINodeModel<GetCampaignForCampaignMessageNodeSettings> {

    /**
     * Receives the HTTP wire log written by the logging interceptor, at debug level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCampaignForCampaignMessageNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetCampaignForCampaignMessageNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCampaignForCampaignMessageNodeSettings.class);
    }

    /** Constructor taking explicit input and output port types. */
    protected GetCampaignForCampaignMessageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCampaignForCampaignMessageNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec,
        final GetCampaignForCampaignMessageNodeSettings modelSettings) throws Exception {
        // With no input ports the default config is used; otherwise inData[0] must carry a
        // ConfigPortObjectSpec or the cast fails.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT :
            ((ConfigPortObjectSpec)inData[0].getSpec());
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/campaign-messages/{id}/campaign";
        
        // The id is encoded before it replaces the placeholder, so it stays a single path segment;
        // for example, id abc gives /api/campaign-messages/abc/campaign.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsCampaignEnabled) {
            // Each selected field becomes its own repeated parameter, so entries name and status
            // give fields[campaign]=name and fields[campaign]=status; when the toggle is off, the
            // list is ignored entirely.
            Arrays.stream(modelSettings.fieldsCampaign).forEach(value -> urlBuilder.addQueryParameter("fields[campaign]", value.text));
        }
        

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its own interceptors on the builder before the logger is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes request and response headers and full bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request exactly as sent, including headers that
        // application interceptors added earlier.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        
        // GET carries no payload, so the body passed here stays null.
        requestBuilder.method("GET", requestBody);
        // The accept header asks for the JSON:API media type that the mapper also expects, and the
        // revision header selects the API version from the settings.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call; connection failures propagate out of execute as IOExceptions.
        Response response = call.execute();
        // Any non-2xx status aborts the node, and the message includes the body when present, for
        // example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }

            throw new IOException(message);
        }
        var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Output order must match configure; passing inData[0] through lets downstream nodes reuse
        // the same connection config.
        return getNrInPorts() == 0 ? new PortObject[]{table} : new PortObject[]{table, inData[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetCampaignForCampaignMessageNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs first, so a missing id, revision or format fails during configuration,
        // and the spec comes from the mapper without any request.
        modelSettings.validateSettings();
        var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[]{spec} : new PortObjectSpec[]{spec, inSpecs[0]};
    }
}
