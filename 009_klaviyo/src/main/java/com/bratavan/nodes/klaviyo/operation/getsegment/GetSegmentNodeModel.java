/*
 * Fetches one segment by id with a single GET request and turns the reply into a KNIME table. The
 * base URL and extra interceptors come from the config spec on input port 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. execute builds the path and query
 * from the settings, sends the request through OkHttp and hands the response to the mapper chosen
 * in the settings. configure checks the settings and derives the same output spec without any
 * network access. When an input port exists, its object is passed through as a second output, so
 * both methods must keep the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.getsegment;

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

@SuppressWarnings("restriction")
class GetSegmentNodeModel extends WebUINodeModel<GetSegmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSegmentNodeModel.class);

    /**
     * Port layout is taken from the web UI configuration, and settings are bound to
     * GetSegmentNodeSettings.
     */
    protected GetSegmentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetSegmentNodeSettings.class);
    }

    /**
     * Same as above, but the input and output port types are passed in directly.
     */
    protected GetSegmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetSegmentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetSegmentNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Port 0 must carry a ConfigPortObjectSpec, because the cast here would fail on any other
        // spec type.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/segments/{id}";
        // The id is encoded before it replaces the placeholder. String.valueOf turns a null id
        // into the text "null" rather than throwing.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null for text it cannot parse, so a malformed server URL ends in a
        // NullPointerException on newBuilder.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // An enabled option adds one query parameter per entry, repeating the key. For example,
        // include entries "flow-triggers" and "tags" give include=flow-triggers&include=tags. A
        // disabled option sends nothing, even if entries remain.
        if (modelSettings.additionalFieldsSegmentEnabled) {
            Arrays.stream(modelSettings.additionalFieldsSegment).forEach(v -> urlBuilder.addQueryParameter("additional-fields[segment]", v.text));
        }
        if (modelSettings.fieldsFlowEnabled) {
            Arrays.stream(modelSettings.fieldsFlow).forEach(v -> urlBuilder.addQueryParameter("fields[flow]", v.text));
        }
        if (modelSettings.fieldsSegmentEnabled) {
            Arrays.stream(modelSettings.fieldsSegment).forEach(v -> urlBuilder.addQueryParameter("fields[segment]", v.text));
        }
        if (modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(v -> urlBuilder.addQueryParameter("fields[tag]", v.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(v -> urlBuilder.addQueryParameter("include", v.text));
        }
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on GET, so the method is given null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // The logger is a network interceptor at BODY level, so headers and bodies as sent go to
        // the debug log. The Authorization value is masked.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The accept type is a fixed constant from the settings. The revision header is sent
        // exactly as the user entered it.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the status and any body text, for
        // example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String b = response.body().string();
            if (b != null && !b.isEmpty()) {
                message += ": " + b;
            }
            throw new IOException(message);
        }

        // The same response type is passed here as in configure, so the table matches the spec
        // announced earlier.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // The table is always output 0; the passed-through config object, when there is one, is
        // output 1.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetSegmentNodeSettings modelSettings) throws InvalidSettingsException {

        // Validating here makes an empty id, revision or format fail at configure time instead of
        // during the request.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
}
