/*
 * Sends one POST request to the bulk subscription delete jobs endpoint and maps the HTTP response
 * to a KNIME table. configure validates the settings and asks the selected response mapper for the
 * output spec, without any network traffic. execute resolves the connection spec, builds an OkHttp
 * client with its interceptors plus debug logging, posts the body with a revision header, and
 * throws on a non-success status. Both methods use the input port count to decide whether the
 * connection is passed through as a second output, keeping their arrays aligned.
 */
package com.bratavan.nodes.klaviyo.operation.bulkunsubscribeprofiles;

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
 * Node model that receives its settings object from WebUINodeModel on each configure and execute
 * call.
 */
class BulkUnsubscribeProfilesNodeModel extends WebUINodeModel<BulkUnsubscribeProfilesNodeSettings> {

    /**
     * Target for the HTTP logging interceptor's debug output.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkUnsubscribeProfilesNodeModel.class);

    /**
     * Port layout comes from the configuration; the settings class binds the dialog fields to this
     * model.
     */
    protected BulkUnsubscribeProfilesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, BulkUnsubscribeProfilesNodeSettings.class);
    }

    /**
     * Creates the node model with the given ports.
     *
     * @param inPorts  input ports
     * @param outPorts output ports
     */
    protected BulkUnsubscribeProfilesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, BulkUnsubscribeProfilesNodeSettings.class);
    }

    /**
     * Performs a single blocking request; errors propagate as exceptions instead of producing a
     * partial table.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final BulkUnsubscribeProfilesNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // No input port means the built-in default connection spec is used; otherwise the spec on
        // port 0 supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The spec on port 0 must be a ConfigPortObjectSpec, or this cast throws
            // ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/profile-subscription-bulk-delete-jobs";
        // Base URL and endpoint path are joined as strings before parsing.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still rejects a POST with a null
        // body, so an empty byte array with no media type is sent instead.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the connection spec are added first, ahead of the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Set the logger to one that injects into NodeLogger
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // Logs full headers and bodies at debug level with the Authorization value masked.
        // Registered as a network interceptor, it runs after any application interceptors and sees
        // the request as sent.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Carries the API revision; validateSettings in configure has already required it to be
        // non-empty.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Call call = client.newCall(requestBuilder.build());
        exec.setProgress("Receiving response");
        // Waits for the server's reply; connection failures surface as IOException.
        final Response response = call.execute();
        // A status outside 200–299 stops the node. For example, a 404 with body "{...}" produces
        // "Encountered HTTP status 404: {...}", while an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper converts the successful response, using the same response type that configure
        // gave to getSpec.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // The response table always comes first; the input connection is appended unchanged when a
        // port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * Checks the settings and builds the output specs up front, so invalid values or an unknown
     * result format fail at configure time.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final BulkUnsubscribeProfilesNodeSettings modelSettings) throws InvalidSettingsException {

        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        // Forwards the input spec unchanged as the second output, mirroring the objects that
        // execute returns.
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
