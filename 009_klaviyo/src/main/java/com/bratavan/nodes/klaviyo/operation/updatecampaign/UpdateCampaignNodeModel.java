/*
 * Updates one campaign through a PATCH request and returns the reply as a table. configure
 * validates the settings and returns the chosen mapper's spec. execute puts the encoded campaign
 * ID into the path, sends the body setting as JSON with accept and revision headers, throws on any
 * non-2xx status and maps the response into the output table. When the node has an input port, its
 * ConfigPortObjectSpec supplies the base URL and the interceptors and is forwarded as a second
 * output; otherwise ConfigPortObjectSpec.DEFAULT is used.
 */
package com.bratavan.nodes.klaviyo.operation.updatecampaign;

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

class UpdateCampaignNodeModel extends WebUINodeModel<UpdateCampaignNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCampaignNodeModel.class);

    protected UpdateCampaignNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateCampaignNodeSettings.class);
    }

    protected UpdateCampaignNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, UpdateCampaignNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            UpdateCampaignNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The first input must carry a ConfigPortObjectSpec, otherwise this cast throws
            // ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // prepare request
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/campaigns/{id}";
        // The ID is encoded before substitution, so a character such as a slash cannot add a path
        // segment; e.g. id abc gives /api/campaigns/abc.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf((modelSettings.id))));
        // A base URL that HttpUrl.parse cannot read yields null and so a NullPointerException on
        // newBuilder.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp requires a non-null body for PATCH, so an empty
        // body with no media type is sent when it is null.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Connection interceptors go in before the logger, so the network-level logger below
        // records the request after they have changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The BODY level logs full request and response bodies at debug level; the Authorization
        // header value is replaced in that output.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("PATCH", requestBody);
        // The accept header and the mapper both use the same media type from getResponseType, so
        // the response is read the way it was requested.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        okhttp3.Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks for the reply; connection failures throw IOException here instead of giving a
        // status.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the message, e.g. status 404 with body
            // {"errors":[]} gives "Encountered HTTP status 404: {"errors":[]}".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat turns the successful response into the output table.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The connection object is passed through unchanged after the table.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * Returns the same port layout as execute, with the mapper's spec first and the input spec
     * second when there is an input port.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            UpdateCampaignNodeSettings modelSettings) throws InvalidSettingsException {
        // Fails configuration when the id, revision or result format is null or empty.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
