/*
 * Calls a REST endpoint that lists the profile IDs of a bulk import job and turns the reply into a
 * KNIME table. execute builds the URL from the connection spec and the settings. It then sends a
 * GET through OkHttp with debug logging and hands a successful response to the mapper the settings
 * select. configure runs the same settings checks and mapper spec lookup without any network call,
 * and passes the optional input config port through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidsforbulkimportprofilesjob;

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

@SuppressWarnings("restriction")
class GetProfileIdsForBulkImportProfilesJobNodeModel extends WebUINodeModel<GetProfileIdsForBulkImportProfilesJobNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProfileIdsForBulkImportProfilesJobNodeModel.class);

    protected GetProfileIdsForBulkImportProfilesJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetProfileIdsForBulkImportProfilesJobNodeSettings.class);
    }

    /**
     * The port types given here decide getNrInPorts, which execute and configure both use to
     * choose between one and two outputs.
     */
    protected GetProfileIdsForBulkImportProfilesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetProfileIdsForBulkImportProfilesJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetProfileIdsForBulkImportProfilesJobNodeSettings modelSettings)
            throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the node uses the default connection config; otherwise the
        // connected port's spec supplies the base URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/profile-bulk-import-jobs/{id}/relationships/profiles";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
        // placeholder; validateSettings in configure rejects a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // Each paging parameter is added only when its checkbox is set, so with both off the URL
        // carries no query string.
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        
        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        HttpUrl finalUrl = urlBuilder.build();
        
        RequestBody body = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are application interceptors while logging is a network interceptor,
        // so the log shows each request as actually sent, including headers the config
        // interceptors add, with the Authorization value masked.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(finalUrl);

        exec.setProgress("Sending request");
        // The body stays null because OkHttp rejects a request body on GET.
        requestBuilder.method("GET", body);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Any non-2xx status becomes an IOException with the code and, when present, the body
        // text; for example 404 with body {"errors":[]} gives "Encountered HTTP status 404:
        // {"errors":[]}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // Only a successful response reaches the mapper, which reads it using the same media type
        // sent as the accept header.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetProfileIdsForBulkImportProfilesJobNodeSettings modelSettings)
            throws InvalidSettingsException {

        // Validation runs first so a missing id, revision or format fails at configure time, and
        // the mapper supplies the table spec without a request; the output layout mirrors execute.
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

}
