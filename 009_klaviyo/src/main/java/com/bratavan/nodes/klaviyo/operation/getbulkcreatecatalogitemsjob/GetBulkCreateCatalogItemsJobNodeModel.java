/*
 * Fetches one catalog-item bulk-create job by id with a single HTTP GET and turns the reply into a
 * KNIME table. configure validates the settings and returns the output spec of the chosen response
 * mapper. execute builds the URL from the optional config port, or from a default spec when the
 * node has no input port. It adds the enabled repeated query parameters and sends the request
 * through an OkHttp client that carries the port's interceptors plus a debug logger, then hands a
 * successful response to that same mapper. With an input port present, the port's object or spec
 * is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjob;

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
class GetBulkCreateCatalogItemsJobNodeModel
        extends WebUINodeModel<GetBulkCreateCatalogItemsJobNodeSettings> {

    /**
     * Receives the complete request and response log at debug level from the network interceptor
     * installed in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetBulkCreateCatalogItemsJobNodeModel.class);

    protected GetBulkCreateCatalogItemsJobNodeModel(
            WebUINodeConfiguration configuration) {
        super(configuration, GetBulkCreateCatalogItemsJobNodeSettings.class);
    }

    /**
     * For explicit port layouts; getNrInPorts() later decides whether the config port is read and
     * whether it is passed through.
     */
    protected GetBulkCreateCatalogItemsJobNodeModel(
            PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkCreateCatalogItemsJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects,
            ExecutionContext exec,
            GetBulkCreateCatalogItemsJobNodeSettings modelSettings)
            throws Exception {
        // With no input port there is nothing to read, so the default spec supplies the base URL
        // and interceptors; otherwise the first input's spec must be a ConfigPortObjectSpec or the
        // cast fails.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        // String.valueOf turns the id into text, and Utils.encodeUrlPathComponent runs on it
        // before it takes the place of the placeholder.
        String path = "/api/catalog-item-bulk-create-jobs/{job_id}";
        // Replace path parameters
        path = path.replace("{job_id}", Utils
                .encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
        // The encoded path is appended to the port's base URL as plain text; query parameters are
        // added afterwards through the builder rather than by string concatenation.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each toggle gates a repeated parameter: every stored entry adds its own occurrence of
        // the same key, e.g. entries status and errors give two
        // fields[catalog-item-bulk-create-job] parameters. With the toggle off, nothing is sent
        // even if entries are stored.
        if (modelSettings.fieldsCatalogItemBulkCreateJobEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogItemBulkCreateJob).forEach(
                    value -> urlBuilder.addQueryParameter(
                            "fields[catalog-item-bulk-create-job]",
                            value.text));
        }
        if (modelSettings.fieldsCatalogItemEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogItem).forEach(
                    value -> urlBuilder
                            .addQueryParameter("fields[catalog-item]",
                                    value.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(
                    value -> urlBuilder.addQueryParameter("include", value.text));
        }
        final HttpUrl url = urlBuilder.build();

        // GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
        // GET, so this stays null.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The port's interceptors go onto the builder before the logger, so the client built below
        // applies them to this request.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // BODY level logs headers and bodies in both directions. As a network interceptor the
        // logger sees the request as it is sent, and the Authorization value is replaced in its
        // output.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");
        final String method = "GET";
        requestBuilder.method(method, requestBody);
        // The accept type here is the same one passed to the mapper later, so parsing matches what
        // the server was asked for; revision is sent verbatim from the settings.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; connection failures surface as IOException from this
        // call.
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException holding the code and, when non-empty,
        // the body text, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String errorMessage = response.body().string();
            if (errorMessage != null && !errorMessage.isEmpty()) {
                message += ": " + errorMessage;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(
                exec, response, modelSettings.getResponseType());

        // Port order matches configure: the response table first, then the unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
            GetBulkCreateCatalogItemsJobNodeSettings modelSettings)
            throws InvalidSettingsException {

        // Validation runs first, so a missing job id, revision or format fails at configure time.
        // The spec comes from the same mapper execute uses, so configured and executed tables
        // agree.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] {//
                    responseSpec, //
                    inSpecs[0] // URL spec
            };
        }
    }
}
