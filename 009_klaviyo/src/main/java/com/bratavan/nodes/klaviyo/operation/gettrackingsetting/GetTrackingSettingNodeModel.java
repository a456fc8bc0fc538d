/*
 * Sends one HTTP GET for a single tracking setting and turns the response into a KNIME table.
 * configure validates the settings and predicts the output spec from the chosen response mapper.
 * execute builds the URL from the server base URL of the optional config input port, adds optional
 * sparse-field query parameters and sets headers from the settings. It then hands a successful
 * response to the same mapper. When there is an input port, its object is passed through unchanged
 * as the second output, so the outputs line up with the specs that configure returns.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsetting;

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

class GetTrackingSettingNodeModel extends WebUINodeModel<GetTrackingSettingNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTrackingSettingNodeModel.class);

    protected GetTrackingSettingNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTrackingSettingNodeSettings.class);
    }

    /**
     * The number of input ports given here is what getNrInPorts reports, and that count decides in
     * both execute and configure whether the config port is read and passed through.
     */
    protected GetTrackingSettingNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetTrackingSettingNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetTrackingSettingNodeSettings modelSettings) throws Exception {

        // With no input port, the base URL and interceptors come from
        // ConfigPortObjectSpec.DEFAULT; otherwise input 0 must carry a ConfigPortObjectSpec, or
        // the cast throws ClassCastException.
        final ConfigPortObjectSpec configPortObjectSpec =
            (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        // replace placeholders in URL string with parameters
        String path = "/api/tracking-settings/{id}";
        // The id is encoded as a single path component before substitution; configure has already
        // rejected a null or empty id, which String.valueOf would otherwise turn into the text
        // "null".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null for a string it cannot parse, so a malformed base URL
        // surfaces here as a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // optional query parameters
        if (modelSettings.fieldsTrackingSettingEnabled) {
            // Each selected field adds its own repeated fields[tracking-setting] parameter rather
            // than a comma-joined value; with two fields selected, the query carries two entries
            // with that name.
            Arrays.stream(modelSettings.fieldsTrackingSetting).forEach(_p -> urlBuilder.addQueryParameter("fields[tracking-setting]", _p.text));
        }

        final HttpUrl requestUrl = urlBuilder.build();

        // define request body
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the logging network
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // Added as a network interceptor at BODY level, so headers (with Authorization redacted) and
        // bodies of each request and response are written to the debug log.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        exec.setProgress("Sending request");
        // GET has to be given a null body, because OkHttp's method() rejects a non-null body for
        // GET.
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision string from the settings goes out unchanged on every request.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocks until the response arrives and throws IOException if the connection fails.
        final Response response = call.execute();

            // Any status outside 200–299 becomes an IOException whose message carries the status
            // code and, when it is non-empty, the response body, so the node fails with the
            // server's error text.
            if (!response.isSuccessful()) {
                String msg = "Encountered HTTP status " + response.code();
                final String body = response.body().string();
                if (body != null && !body.isEmpty()) {
                    msg += ": " + body;
                }
                throw new IOException(msg);
            }

            // The mapper chosen by resultFormat reads the response; the same media type sent as
            // the accept header tells the mapper what it is parsing.
            final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
            // The output order matches configure: the table first, then the unchanged config input
            // when there is one.
            if (getNrInPorts() == 0) {
                return new PortObject[]{responseTable};
            } else {
                return new PortObject[]{responseTable, inObjects[0]};
            }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetTrackingSettingNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Missing Id, Revision or Result Format stop the node here, before execute ever builds a
        // request.
        modelSettings.validateSettings();

        // Taking the spec from the same mapper that execute uses keeps the predicted columns equal
        // to the table actually produced.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }


}
