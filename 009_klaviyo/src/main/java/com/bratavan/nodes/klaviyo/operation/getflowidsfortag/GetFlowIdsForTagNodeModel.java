/*
 * Implements a KNIME node that lists the flows tied to one tag by sending a GET to
 * /api/tags/{id}/relationships/flows and mapping the reply into a table. configure validates the
 * settings and takes the output spec from the selected response mapper. execute reads the server
 * URL and interceptors from the optional config port, adds debug logging to an OkHttp client,
 * sends the request and lets that mapper turn a 2xx response into rows. Without an input port it
 * uses ConfigPortObjectSpec.DEFAULT and returns one output; with one, it also returns the incoming
 * config port object.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidsfortag;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetFlowIdsForTagNodeModel extends WebUINodeModel<GetFlowIdsForTagNodeSettings> {

    /**
     * Target of the HTTP logging interceptor's output, written at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowIdsForTagNodeModel.class);

    /**
     * Builds the model from a Web UI node configuration and binds GetFlowIdsForTagNodeSettings as
     * its settings class.
     */
    protected GetFlowIdsForTagNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFlowIdsForTagNodeSettings.class);
    }

    /**
     * Takes explicit port types; the presence of an input port decides how many outputs execute
     * and configure return.
     */
    protected GetFlowIdsForTagNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetFlowIdsForTagNodeSettings.class);
    }

    /**
     * Makes exactly one blocking request per run; any status outside 200 to 299 ends the run with
     * an IOException and no table.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetFlowIdsForTagNodeSettings modelSettings)
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The first input's spec must be a ConfigPortObjectSpec; it supplies the base URL and
            // the interceptors added to the client.
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/tags/{id}/relationships/flows";
        // The tag id becomes one path segment after Utils.encodeUrlPathComponent; an id of abc
        // gives /api/tags/abc/relationships/flows.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse yields null for a string that is not a valid http or https URL, so the
        // config URL must be a complete base URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // The GET is sent without a body, hence null.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors go in before the logging network interceptor, so the logged request
        // already reflects their changes.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            LOGGER.debug(msg);
        });
        // BODY level writes full request and response bodies to the log, while the value of any
        // Authorization header is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision setting is sent as a header on every request.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks the execution thread until the response arrives; connection failures are thrown
        // from here as IOException.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // For a 400 with a non-empty body, the message becomes Encountered HTTP status 400:
            // followed by that body.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper converts the successful response into a table created through exec.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Must mirror configure: the table alone without an input port, otherwise the table plus
        // the unchanged config port object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        } else {
            return new PortObject[] {
                responseTable,
                inObjects[0]
            };
        }
    }

    /**
     * Computes output specs without any network call; it uses the same mapper as execute so the
     * declared and produced tables agree.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetFlowIdsForTagNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation comes first so an empty id, revision or format is reported by field name
        // before any spec is built.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        } else {
            return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0]
            };
        }
    }
}
