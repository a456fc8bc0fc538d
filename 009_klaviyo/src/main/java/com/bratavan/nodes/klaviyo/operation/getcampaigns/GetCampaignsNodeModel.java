/*
 * Sends one GET request to the campaigns endpoint of a server whose URL and interceptors come from
 * the connected configuration port, or from a default configuration when the node has no input
 * port, and turns the reply into a table. Query parameters are built from the node settings, and
 * each optional group is added only when its enabled flag is set. An unsuccessful HTTP status
 * stops execution with an IOException, while a successful response is passed to the settings'
 * response mapper. When an input port exists, its object is passed through unchanged as a second
 * output, and configure returns specs in the same layout.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaigns;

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

class GetCampaignsNodeModel extends WebUINodeModel<GetCampaignsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCampaignsNodeModel.class);

    protected GetCampaignsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCampaignsNodeSettings.class);
    }

    protected GetCampaignsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCampaignsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetCampaignsNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node uses the default configuration, so execute and configure
        // both branch on the port count to keep their outputs aligned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/campaigns";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsCampaignMessageEnabled) {
            // Each selected value becomes its own repeated parameter, so choosing a and b yields
            // fields[campaign-message]=a&fields[campaign-message]=b.
            Arrays.stream(modelSettings.fieldsCampaignMessage).forEach(it -> urlBuilder.addQueryParameter("fields[campaign-message]", it.text));
        }
        if (modelSettings.fieldsCampaignEnabled) {
            Arrays.stream(modelSettings.fieldsCampaign).forEach(it -> urlBuilder.addQueryParameter("fields[campaign]", it.text));
        }
        if (modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(it -> urlBuilder.addQueryParameter("fields[tag]", it.text));
        }
        // Unlike the other parameters, filter has no enabled flag and is added on every execution.
        urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(it -> urlBuilder.addQueryParameter("include", it.text));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        final HttpUrl url = urlBuilder.build();
        // OkHttp does not accept a body for GET, so the method is set with a null body.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the configuration are added as application interceptors and run
        // ahead of the network-level logger added below.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level sends the full request and response bodies to the debug log, and the
        // Authorization header value is masked there.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final okhttp3.Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it, and the error message includes it only when it is
            // non-empty.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper parses the response according to the same type that was sent in the accept
        // header.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCampaignsNodeSettings modelSettings) throws InvalidSettingsException {
        // Settings are validated before the output spec is derived, so invalid settings stop
        // configuration with an InvalidSettingsException.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
