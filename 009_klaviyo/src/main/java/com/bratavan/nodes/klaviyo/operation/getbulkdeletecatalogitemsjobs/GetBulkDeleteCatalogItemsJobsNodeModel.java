package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjobs;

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

/**
 * This is the model implementation of GetBulkDeleteCatalogItemsJobs.
 */
class GetBulkDeleteCatalogItemsJobsNodeModel extends WebUINodeModel<GetBulkDeleteCatalogItemsJobsNodeSettings> {
	
    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetBulkDeleteCatalogItemsJobsNodeModel.class);

    protected GetBulkDeleteCatalogItemsJobsNodeModel(WebUINodeConfiguration configuration) {
    	super(configuration, GetBulkDeleteCatalogItemsJobsNodeSettings.class);
    }

    protected GetBulkDeleteCatalogItemsJobsNodeModel(PortType[] inPorts, PortType[] outPorts) {
    	super(inPorts, outPorts, GetBulkDeleteCatalogItemsJobsNodeSettings.class);
    }
    
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetBulkDeleteCatalogItemsJobsNodeSettings modelSettings) throws Exception {
        // BEGIN - Initialize configPortObjectSpec
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default connection config is used; otherwise the first input's
        // spec supplies the base URL and the custom interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // END - Initialize configPortObjectSpec

        // BEGIN - Build Base URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-item-bulk-delete-jobs";
        // The endpoint path is appended to the configured base URL as plain text, so any path
        // already in the base URL stays in front of it.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // END - Build Base URL

        // BEGIN - Update URL query parameters
        if (modelSettings.fieldsCatalogItemBulkDeleteJobEnabled) {
            // Each selected field adds its own query parameter with the same name, e.g. "status"
            // and "errors" give two parameters; an empty array adds none.
            Arrays.stream(modelSettings.fieldsCatalogItemBulkDeleteJob)
                    .forEach(value -> urlBuilder.addQueryParameter("fields[catalog-item-bulk-delete-job]", value.text));
        }
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        // END - Update URL query parameters

        var url = urlBuilder.build();

        // BEGIN - Initialize requestBody
        RequestBody requestBody = null;
        // END - Initialize requestBody

        // BEGIN - Initialize OkHttpClient
        var clientBuilder = new OkHttpClient()
                .newBuilder();
        // BEGIN - Add custom Interceptors
        configPortObjectSpec.addInterceptors(clientBuilder);
        // END - Add custom Interceptors
        var logging = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // As a network interceptor it logs each request as it is sent, with headers and full
        // bodies, at debug level only.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        var client = clientBuilder.build();
        // END - Initialize OkHttpClient

        // BEGIN - Build Request
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so requestBody has to stay null for this method.
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper use the same media type, so the response format and the
        // table conversion stay in step.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build();
        // END - Build Request

        // BEGIN - Get Response from REST API Request execution
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers or the client gives up; network failures surface as
        // exceptions from this call.
        Response response = call.execute();
        // Any non-2xx status fails the node; the message carries the status code and, when not
        // empty, the response body.
        if (!response.isSuccessful()) {
            String msg = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                msg += ": " + body;
            }
            throw new IOException(msg);
        }
        // END - Get Response from REST API Request execution

        // BEGIN - Transform Response to DataTable
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // END - Transform Response to DataTable

        if (getNrInPorts() == 0) {
            // No input port, only output response table
            return new PortObject[]{responseTable};
        } else {
            // One input port, output response table and connection port object
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }




    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, GetBulkDeleteCatalogItemsJobsNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();

        // The output layout must match execute: the response table first, then the input spec
        // passed through unchanged when a port exists.
        DataTableSpec responseTableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            // No input port, only output response table
            return new PortObjectSpec[]{responseTableSpec};
        } else {
            // One input port, output response table and connection port object
            return new PortObjectSpec[]{responseTableSpec, inSpecs[0]};
        }
    }




}
