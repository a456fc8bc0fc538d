/*
 * Lists catalog category bulk-create jobs with one GET request and turns the reply into a table.
 * execute builds the URL from the connection's base URL plus a fixed path and appends only the
 * query parameters whose enable flags are set. It then sends the request through an OkHttp client
 * that carries the connection's interceptors and a debug logger, and passes the response to the
 * mapper chosen in the settings. configure must return specs in the same port layout that execute
 * returns.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjobs;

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

class GetBulkCreateCategoriesJobsNodeModel
        extends WebUINodeModel<GetBulkCreateCategoriesJobsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkCreateCategoriesJobsNodeModel.class);

    protected GetBulkCreateCategoriesJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkCreateCategoriesJobsNodeSettings.class);
    }

    protected GetBulkCreateCategoriesJobsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetBulkCreateCategoriesJobsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec,
                                   final GetBulkCreateCategoriesJobsNodeSettings modelSettings) throws Exception {

        // With no input port the default connection spec supplies the base URL and interceptors;
        // otherwise the first input's spec is cast to the connection spec type.
        ConfigPortObjectSpec connectionSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inData[0].getSpec();

        String baseUrl = connectionSpec.getUrl();
        String path = "/api/catalog-category-bulk-create-jobs";
        String fullUrl = baseUrl + path;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(fullUrl).newBuilder();
        if (modelSettings.fieldsCatalogCategoryBulkCreateJobEnabled) {
            // Each selected field adds its own repeated query parameter, so choosing status and
            // errors yields two fields[catalog-category-bulk-create-job] entries; an empty array
            // adds none even when the flag is on.
            Arrays.stream(modelSettings.fieldsCatalogCategoryBulkCreateJob).forEach((value) -> {
                urlBuilder.addQueryParameter("fields[catalog-category-bulk-create-job]", value.text);
            });
        }
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        HttpUrl url = urlBuilder.build();
        // GET carries no body, and OkHttp rejects a non-null body for this method.
        RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        connectionSpec.addInterceptors(clientBuilder);
        // Request and response bodies go to the debug log; redacting Authorization keeps that
        // header's value out of it.
        var httpLoggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is later passed to the mapper.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // Any non-2xx status fails the node with an IOException holding the code and, if present,
        // the body text, e.g. "Encountered HTTP status 400: ..."; no table is produced.
        if (!response.isSuccessful()) {
            String msg = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                msg += ": " + body;
            }
            throw new IOException(msg);
        }
        var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // A connection input is forwarded unchanged as the second output, so later nodes can reuse
        // it.
        if (getNrInPorts() == 0){
            return new PortObject[] { table };
        } else{
            return new PortObject[] { table, inData[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
                                         GetBulkCreateCategoriesJobsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation runs first, so an empty revision or result format fails before the mapper
        // lookup; the mapper's spec becomes the first output spec.
        modelSettings.validateSettings();
        var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0){
            return new PortObjectSpec[] { spec };
        } else{
            return new PortObjectSpec[] { spec, inSpecs[0] };
        }
    }

}
