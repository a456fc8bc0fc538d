/*
 * Runs one GET request for a single campaign send job and turns the HTTP response into a KNIME
 * table. configure validates the settings and reports the table spec from the chosen response
 * mapper. execute builds the URL from the config port's server URL, the encoded id and optional
 * field filters. It sends the request through an OkHttp client that carries the config's
 * interceptors plus a body logger, then hands a successful response to the same mapper. The
 * optional config input is passed through as a second output, so both methods must keep the same
 * port order.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignsendjob;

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
import okhttp3.ResponseBody;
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

class GetCampaignSendJobNodeModel extends WebUINodeModel<GetCampaignSendJobNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCampaignSendJobNodeModel.class);

    protected GetCampaignSendJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCampaignSendJobNodeSettings.class);
    }

    protected GetCampaignSendJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCampaignSendJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetCampaignSendJobNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the node falls back to ConfigPortObjectSpec.DEFAULT; with one, it
        // reads the connection setup from the spec of the incoming object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/campaign-send-jobs/{id}";
        // The id is encoded as a single path segment before substitution, so id 42 gives
        // /api/campaign-send-jobs/42, which is appended to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final String url = serverUrl + path;
        final HttpUrl httpUrl = HttpUrl.parse(url);
        final HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // Each selected field adds its own repeated fields[campaign-send-job] query parameter. The
        // list is ignored while the enable flag is off, even if it still holds entries.
        if (modelSettings.fieldsCampaignSendJobEnabled) {
            Arrays.stream(modelSettings.fieldsCampaignSendJob)
                    .forEach(value -> urlBuilder.addQueryParameter("fields[campaign-send-job]", value.text));
        }
        final HttpUrl targetUrl = urlBuilder.build();
        final RequestBody body = null;
        final okhttp3.OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor httpLoggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials added by the config interceptors out of the log
        httpLoggingInterceptor.redactHeader("Authorization");
        // Because the logger is registered as a network interceptor after the config interceptors,
        // it writes full request and response bodies at debug level.
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
        final okhttp3.OkHttpClient client = clientBuilder.build();
        final okhttp3.Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(targetUrl);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // The accept value is the fixed media type from the settings, and the revision setting is
        // sent as its own header.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status stops execution with an IOException whose message holds the status
        // code and, if it is non-empty, the response body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final ResponseBody responseBody = response.body();
            final String responseBodyString = responseBody.string();
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                message += ": " + responseBodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The returned ports must follow the order declared in configure: the table first, then
        // the unchanged config input.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetCampaignSendJobNodeSettings modelSettings) throws InvalidSettingsException {
        // Settings are checked before the spec is built, so a missing id, revision or format fails
        // at configure time rather than during the request.
        modelSettings.validateSettings();
        final DataTableSpec tableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{tableSpec};
        } else {
            return new PortObjectSpec[]{tableSpec, inSpecs[0]};
        }
    }
}
