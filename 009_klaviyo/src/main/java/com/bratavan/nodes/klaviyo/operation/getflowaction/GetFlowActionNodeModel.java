/*
 * Sends one GET request that fetches a single flow action by id and turns the reply into a KNIME
 * table. execute builds the URL from the connection config, which comes from the optional first
 * input port or from ConfigPortObjectSpec.DEFAULT when there are no input ports. It appends the
 * encoded id as a path segment and adds repeated query parameters for each optional group whose
 * toggle is on. It then builds an OkHttp client with the config's interceptors plus a
 * debug-logging one, sends the request, and hands a successful response to the mapper chosen in
 * the settings. configure derives the output spec from that same mapper so the two agree, and when
 * an input port exists both methods pass it through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getflowaction;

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

class GetFlowActionNodeModel extends WebUINodeModel<GetFlowActionNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowActionNodeModel.class);

    protected GetFlowActionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFlowActionNodeSettings.class);
    }

    protected GetFlowActionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetFlowActionNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetFlowActionNodeSettings modelSettings) throws Exception {
        // With zero input ports the default config is used; otherwise the first input's spec is
        // cast, so port 0 must carry a ConfigPortObjectSpec or this throws ClassCastException.
        final ConfigPortObjectSpec config = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // The id goes through String.valueOf and Utils.encodeUrlPathComponent before it replaces
        // the placeholder, and the result is appended directly to the config's base URL; configure
        // has already rejected a null or empty id.
        final String url = config.getUrl() + "/api/flow-actions/{id}".replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        final var urlBuilder = HttpUrl.parse(url).newBuilder();
        // Each enabled group adds one parameter per array entry under the same name, so entries
        // action_type and status give fields[flow-action]=action_type&fields[flow-action]=status;
        // a disabled group adds nothing even when its array has entries.
        if (modelSettings.fieldsFlowActionEnabled) {
            Arrays.stream(modelSettings.fieldsFlowAction).forEach(fieldFlowAction -> urlBuilder.addQueryParameter("fields[flow-action]", fieldFlowAction.text));
        }
        if (modelSettings.fieldsFlowMessageEnabled) {
            Arrays.stream(modelSettings.fieldsFlowMessage).forEach(fieldFlowMessage -> urlBuilder.addQueryParameter("fields[flow-message]", fieldFlowMessage.text));
        }
        if (modelSettings.fieldsFlowEnabled) {
            Arrays.stream(modelSettings.fieldsFlow).forEach(fieldFlow -> urlBuilder.addQueryParameter("fields[flow]", fieldFlow.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(include -> urlBuilder.addQueryParameter("include", include.text));
        }
        final HttpUrl httpUrl = urlBuilder.build();

        /* Build body */
        final String methodStr = "GET";
        // OkHttp's Request.Builder.method rejects a body for GET, so null must be passed here.
        final RequestBody body = null;

        /* Build client */
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are registered before the logging interceptor is added.
        config.addInterceptors(clientBuilder);
        // add logging interceptor
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and full bodies at debug level; as a network interceptor it sees
        // the request as sent, after the application interceptors ran.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Redacting Authorization keeps the credential header's value out of the debug log.
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        final OkHttpClient client = clientBuilder.build();

        /* Build request */
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        exec.setProgress("Sending request");
        requestBuilder.method(methodStr, body);
        // The JSON:API media type from the settings is sent as accept and is later given to the
        // mapper as well, so the two always match.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the reply arrives; network failures surface as IOException and abort
        // execution.
        final var response = call.execute();

        // Any non-2xx status fails the node with the code and body text, for example "Encountered
        // HTTP status 404: {...}"; no table is produced.
        if (! response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            final String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                errorMessage += ": " + errorBody;
            }

            throw new IOException(errorMessage);
        }

        final BufferedDataTable table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The passed-through input object keeps the same position as in configure, so downstream
        // nodes see a stable output layout.
        return getNrInPorts() == 0 ? new PortObject[]{table} : new PortObject[]{table, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetFlowActionNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validating here makes an empty id, revision or result format fail at configure time,
        // before any request is attempted.
        modelSettings.validateSettings();

        final DataTableSpec baseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        return getNrInPorts() == 0 ? new PortObjectSpec[]{baseSpec} : new PortObjectSpec[]{baseSpec, inSpecs[0]};
    }
}
