/*
 * Fetches the list of catalog item bulk-create jobs with one HTTP GET and turns the reply into a
 * table. configure checks the settings and takes the output table spec from the chosen response
 * mapper, so the columns are known before the node runs. execute takes the server URL from the
 * optional config port and adds only the query parameters whose checkboxes are on. It then builds
 * an OkHttp client with the port's interceptors plus debug logging, sends the request, fails on a
 * non-success status and maps the body. When a config port exists, its object is passed through as
 * a second output, and configure and execute must keep the same output layout.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjobs;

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

class GetBulkCreateCatalogItemsJobsNodeModel extends WebUINodeModel<GetBulkCreateCatalogItemsJobsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkCreateCatalogItemsJobsNodeModel.class);

    /**
     * The settings class is passed to the superclass, which loads the saved values into the typed
     * object that execute and configure receive.
     */
    protected GetBulkCreateCatalogItemsJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkCreateCatalogItemsJobsNodeSettings.class);
    }

    /**
     * The given input ports decide getNrInPorts, which both execute and configure use to tell
     * whether a config port is present.
     */
    protected GetBulkCreateCatalogItemsJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkCreateCatalogItemsJobsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkCreateCatalogItemsJobsNodeSettings modelSettings) throws Exception {
        // Configure client
        final ConfigPortObjectSpec configPortObjectSpec =
            getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        // With no input port the default config is used; otherwise the first port's spec must be a
        // ConfigPortObjectSpec or the cast throws ClassCastException.
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/catalog-item-bulk-create-jobs";
        // The fixed path is joined to the server URL by plain string concatenation, and the
        // builder then encodes the query parameters added below.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsCatalogItemBulkCreateJobEnabled) {
            // Each selected field adds its own repeated parameter, so the choices status and
            // created_at give two fields[catalog-item-bulk-create-job] entries.
            Arrays.stream(modelSettings.fieldsCatalogItemBulkCreateJob)
                .forEach(value -> urlBuilder.addQueryParameter("fields[catalog-item-bulk-create-job]", value.text));
        }
        // Filter and cursor are sent only when their checkbox is on, so a value left in a hidden
        // field is ignored.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        final HttpUrl url = urlBuilder.build();
        // A GET request must carry no body, since OkHttp's Request.Builder.method rejects a body
        // for GET, so null is passed below.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs request and response headers and bodies, but only at debug level.
        // The authorization header value is redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as sent on the wire, after any
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header asks for the JSON:API media type, and the same type is handed to the
        // mapper, so the two must stay in step.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // Execute call
        exec.setProgress("Receiving response");
        // The call blocks until the response headers arrive.
        final Response response = call.execute();
        // Any status outside 2xx becomes an IOException that carries the code and any body text,
        // for example "Encountered HTTP status 400: ..." followed by the server's reply.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat reads the response and writes the rows through the
        // execution context.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            modelSettings.getResponseType());
        // The outputs mirror configure: only the table, or the table followed by the config port
        // object passed through unchanged.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetBulkCreateCatalogItemsJobsNodeSettings modelSettings) throws InvalidSettingsException {
        // Fails configuration early when the revision or the result format is empty, before any
        // spec is derived.
        modelSettings.validateSettings();
        // The spec depends only on the chosen mapper and response type, not on any data, so it can
        // be computed at configure time.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};

    }

}
