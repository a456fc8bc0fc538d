/*
 * Executes a PUT request that updates a client key. The request goes to
 * /api/0/projects/{org}/{project}/keys/{key}/ on the server URL from the incoming configuration,
 * and its body is the JSON text from the settings. configure validates the settings and declares
 * the output table spec. execute builds the URL and an OkHttp client with the configuration's
 * interceptors plus debug logging. It then sends the request, fails on a non-success status and
 * maps the response into a table through the selected mapper. The model keeps no state beyond its
 * settings object, which is persisted through saveSettingsTo and loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaclientkey;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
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
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class UpdateAClientKeyNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAClientKeyNodeModel.class);

    private final UpdateAClientKeyNodeSettings nodeSettings = new UpdateAClientKeyNodeSettings();

    protected UpdateAClientKeyNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used. The factory always creates one
        // input, so the else branch is taken there.
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/keys/{key_id}/";
        // Each placeholder is replaced with an encoded value. String.valueOf turns a null setting
        // into the text "null" instead of throwing.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{key_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.keyId())));

        // serverUrl plus path must form an absolute http or https URL. HttpUrl.parse returns null
        // otherwise, and the chained newBuilder call then throws.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text is sent as is with type application/json. It is not parsed here, so
        // malformed JSON only fails at the server.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added first. Logging runs as a network interceptor,
        // so it sees the final request, logs headers and bodies at debug level and hides the
        // Authorization header.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The accept header uses the same media type that configure and the mapper use.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This call blocks until the response arrives. A connection failure throws IOException
        // here.
        Response response = call.execute();
        // Any status outside 200 to 299 aborts execution, and the response body is appended if
        // present. For example, a 404 with body {"detail":"x"} gives "Encountered HTTP status 404:
        // {"detail":"x"}".
        if(!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper turns the response into a table whose spec must match the one returned from
        // configure for the same format.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The configuration input is passed through unchanged as the second output, in the order
        // the factory declared.
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are copied directly into the shared settings object. They are checked only when
        // configure runs.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * This single media type is used for the accept header and for both the getSpec and getTable
     * calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
