/*
 * Sends one HTTP GET for a single campaign by id and turns the reply into a KNIME table. execute
 * builds the URL from the connection port's base URL, the id and any enabled query lists, builds
 * an OkHttp client with the port's interceptors plus a debug logger, sends the request, and hands
 * the response to the mapper chosen in the settings. configure checks the settings and predicts
 * the output layout without any network call. Both methods choose their outputs by input port
 * count, so the table is always first and the config port, when present, is passed through second.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaign;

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
 * Node model for Get Campaign: sends the configured GET request and maps the response to a table.
 */
class GetCampaignNodeModel extends WebUINodeModel<GetCampaignNodeSettings> {
    /**
     * Sink for the HTTP logging interceptor built in execute; request and response lines are
     * written at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCampaignNodeModel.class);

    /**
     * Binds GetCampaignNodeSettings as the settings type for this model, with ports taken from the
     * configuration.
     */
    protected GetCampaignNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCampaignNodeSettings.class);
    }

    /**
     * Same settings binding with explicit port types; the number of input ports given here decides
     * whether execute reads inObjects[0].
     */
    protected GetCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCampaignNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetCampaignNodeSettings modelSettings) throws Exception {
        // if the inport is absent, the default configPortObject is passed
        final ConfigPortObjectSpec configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                        : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        // The {id} placeholder is replaced by the id after it goes through
        // Utils.encodeUrlPathComponent, and the result is appended to the base URL by plain
        // concatenation.
        String path = "/api/campaigns/{id}";
        path = path.replace("{id}", Utils
                .encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each enabled list adds one repeated query parameter per element, in array order, e.g.
        // fieldsCampaign [name, status] gives fields[campaign]=name and fields[campaign]=status; a
        // disabled list is skipped even if it still holds values.
        if (modelSettings.fieldsCampaignMessageEnabled) {
            Arrays.stream(modelSettings.fieldsCampaignMessage).forEach(value -> urlBuilder.addQueryParameter("fields[campaign-message]", value.text));
        }
        if (modelSettings.fieldsCampaignEnabled) {
            Arrays.stream(modelSettings.fieldsCampaign).forEach(value -> urlBuilder.addQueryParameter("fields[campaign]", value.text));
        }
        if (modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(value -> urlBuilder.addQueryParameter("fields[tag]", value.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
        }
        final HttpUrl url = urlBuilder.build();
        // The body stays null because OkHttp's method() rejects a GET that carries a request body.
        RequestBody reqBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Added as a network interceptor after the port's interceptors, so it logs the request as
        // finally sent; BODY level logs full headers and bodies, with the Authorization header
        // value redacted.
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final okhttp3.Request.Builder bld = new okhttp3.Request.Builder();
        bld.url(url);
        exec.setProgress("Sending request");
        bld.method("GET", reqBody);
        // The accept header and the mapper call below both use getResponseType, so the requested
        // media type and the type the mapper parses always match.
        bld.header("accept", modelSettings.getResponseType());
        bld.header("revision", String.valueOf(modelSettings.revision));
        final okhttp3.Request req = bld.build();
        final Call call = client.newCall(req);
        exec.setProgress("Receiving response");
        // Blocking call; connection failures surface here as an IOException.
        final Response response = call.execute();
        // A non-2xx status fails the node with the code and, when non-empty, the body text, e.g.
        // "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }
        final BufferedDataTable table =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // With an input port the config object is passed through unchanged as second output;
        // configure returns the same two-entry layout.
        if (getNrInPorts() == 0) {
            return new PortObject[] {table};
        } else {
            return new PortObject[] {table, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCampaignNodeSettings modelSettings)
            throws InvalidSettingsException {
        // A missing id, revision or result format stops the node at configure time instead of
        // during the request.
        modelSettings.validateSettings();
        // The spec is asked of the same mapper and response type that execute later uses to build
        // the table.
        final DataTableSpec spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {spec};
        } else {
            return new PortObjectSpec[] {spec, inSpecs[0]};
        }
    }
}
