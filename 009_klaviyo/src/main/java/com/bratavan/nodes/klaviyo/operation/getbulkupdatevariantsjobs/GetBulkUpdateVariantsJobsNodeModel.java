/*
 * Sends one GET request to the catalog variant bulk update jobs path of a configured server and
 * turns the response into a KNIME table. Connection settings come from the spec on input port 0,
 * or from a default spec when the node has no input port. The dialog settings decide which query
 * parameters and headers are sent and which response mapper builds the output. configure and
 * execute mirror each other: both put the response table first and, when an input port exists,
 * pass that input through as the second output, so the two port layouts must stay in step.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjobs;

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

class GetBulkUpdateVariantsJobsNodeModel extends WebUINodeModel<GetBulkUpdateVariantsJobsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkUpdateVariantsJobsNodeModel.class);

    protected GetBulkUpdateVariantsJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkUpdateVariantsJobsNodeSettings.class);
    }

    /**
     * Used when the port layout is given directly; the number of in ports set here decides later
     * whether a config spec is read from port 0.
     */
    protected GetBulkUpdateVariantsJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkUpdateVariantsJobsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetBulkUpdateVariantsJobsNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default connection settings apply; otherwise the port 0 spec is
        // cast to ConfigPortObjectSpec, so any other spec type fails with a ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-variant-bulk-update-jobs";
        // HttpUrl.parse returns null when the base URL plus path cannot be parsed, so a malformed
        // server URL ends in a NullPointerException on this line.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        if (modelSettings.fieldsCatalogVariantBulkUpdateJobEnabled) {
            // Each selected field adds its own parameter under the same name, so choosing status
            // and errors sends that parameter twice, once per value, in array order.
            Arrays.stream(modelSettings.fieldsCatalogVariantBulkUpdateJob)
                .forEach(value -> urlBuilder.addQueryParameter("fields[catalog-variant-bulk-update-job]", value.text));
        }

        if (modelSettings.filterEnabled) {
            // String.valueOf turns a null filter into the text "null", so enabling the option
            // without entering any text sends that literal value.
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }

        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        HttpUrl url = urlBuilder.build();

        // The GET request is built with no body; OkHttp rejects a non-null body for GET.
        RequestBody requestBody = null;

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        // The config spec adds its interceptors first. The logging interceptor is added below as a
        // network interceptor, so it logs the request as actually sent, after those interceptors
        // have run.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        client = clientBuilder.build();
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        okhttp3.Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200 to 299 becomes an IOException that fails the node. For example, a
        // 400 with body {"errors":[]} gives "Encountered HTTP status 400: {"errors":[]}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is picked by the result format setting and receives the same media type that
        // was sent in the accept header.
        BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetBulkUpdateVariantsJobsNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here stops a node with a missing revision or result format before execute
        // runs. The output spec comes from the same mapper that execute uses.
        modelSettings.validateSettings();
        DataTableSpec responseSpec =
            modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

}
