/*
 * Sends a single GET request for the profiles of one bulk import job, identified by the configured
 * id, and turns a successful response into an output table. Query parameters come only from the
 * optional settings whose enable flags are on. The accept and revision headers also come from the
 * settings. The configure step validates the settings and asks the same response mapper for its
 * spec, so the declared output matches what execute builds. With an input port, its config spec
 * supplies the base URL and interceptors and is passed through as a second output. Without one,
 * the default config spec is used.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforbulkimportprofilesjob;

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
class GetProfilesForBulkImportProfilesJobNodeModel extends WebUINodeModel<GetProfilesForBulkImportProfilesJobNodeSettings> {
    /**
     * Receives the HTTP wire log from the logging interceptor below, at debug level only.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetProfilesForBulkImportProfilesJobNodeModel.class);
    protected GetProfilesForBulkImportProfilesJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetProfilesForBulkImportProfilesJobNodeSettings.class);
    }

    protected GetProfilesForBulkImportProfilesJobNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetProfilesForBulkImportProfilesJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetProfilesForBulkImportProfilesJobNodeSettings modelSettings) throws Exception {
        // A node built without input ports falls back to the default config spec. Otherwise port 0
        // must carry a ConfigPortObjectSpec, or the cast fails.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                        : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // build request URL
        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/profile-bulk-import-jobs/{id}/profiles";
            // The id is encoded as a path component before it replaces the {id} placeholder, so
            // reserved characters in it cannot change the path structure.
            path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.additionalFieldsProfileEnabled) {
            // Each selected entry adds its own parameter with the same name, so choosing two
            // values produces the parameter twice. When the flag is off, nothing is added even if
            // the array still holds values.
            Arrays.stream(modelSettings.additionalFieldsProfile)
                .forEach(value -> urlBuilder.addQueryParameter("additional-fields[profile]", value.text));
        }
        if (modelSettings.fieldsProfileEnabled) {
            Arrays.stream(modelSettings.fieldsProfile)
                .forEach(value -> urlBuilder.addQueryParameter("fields[profile]", value.text));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.pageSizeEnabled) {
            // The 1 to 100 range is enforced only by the dialog validators in the settings, not
            // here.
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        final var url = urlBuilder.build();

        // set body
        RequestBody requestBody = null;

        // send request
        final OkHttpClient client;
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors go on first, as application interceptors. The logger is a
        // network interceptor, so it sees the request as actually sent, including headers those
        // interceptors added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and full bodies, so the Authorization header is masked in the
        // debug log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so the null requestBody is required here.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header selects the API revision the server answers with.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server responds or the client's timeouts fail the call with an
        // exception.
        final var response = call.execute();
        // For any non-2xx status, the body is read and appended to the message. The node then
        // fails with both the code and the server's explanation.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var responseBodyStr = response.body().string();
            if (responseBodyStr != null && !responseBodyStr.isEmpty()) {
                message = message + ": " + responseBodyStr;
            }
            throw new IOException(message);
        }

        // map response to table
        final var outTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { outTable };
        } else {
            // The input port object is forwarded unchanged so downstream nodes can reuse the same
            // connection configuration.
            return new PortObject[] { outTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetProfilesForBulkImportProfilesJobNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes a missing id, revision or result format fail at configuration
        // time, before any request is sent.
        modelSettings.validateSettings();
        final var outputSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { outputSpec };
        } else {
            return new PortObjectSpec[] { outputSpec, inSpecs[0] };
        }
    }
}
