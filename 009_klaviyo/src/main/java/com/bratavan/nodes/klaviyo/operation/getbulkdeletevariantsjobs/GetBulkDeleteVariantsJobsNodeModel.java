/*
 * Sends one GET request that lists catalog-variant bulk-delete jobs and turns the reply into a
 * KNIME table. configure and execute both work from the same settings object. configure validates
 * it and asks the selected response mapper for the output spec. execute builds the URL from the
 * config port's base address plus any enabled query parameters, then sends the call through an
 * OkHttp client that carries the port's interceptors and a body-logging interceptor. It hands the
 * response to that same mapper. When an input port exists, its config object is forwarded
 * unchanged as a second output, and both methods branch on the port count in the same way.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjobs;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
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
* This is the model implementation of GetBulkDeleteVariantsJobs.
*
*/
class GetBulkDeleteVariantsJobsNodeModel extends WebUINodeModel<GetBulkDeleteVariantsJobsNodeSettings> {
	
	/**
	 * Receives the request and response traffic from the logging interceptor in execute, at debug
	 * level only.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkDeleteVariantsJobsNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetBulkDeleteVariantsJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkDeleteVariantsJobsNodeSettings.class);
    	
    }

    /**
     * Constructor for the node model with explicit port types.
     */
    protected GetBulkDeleteVariantsJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkDeleteVariantsJobsNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetBulkDeleteVariantsJobsNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        
        // The spec comes from the same mapper and media type that execute later uses, so the table
        // built there matches what downstream nodes saw at configure time.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		// With no input port the node has one output; otherwise the incoming config spec is passed
		// through as the second output, mirroring the return in execute.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec, final GetBulkDeleteVariantsJobsNodeSettings modelSettings) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;

        // Without an input port, the default config supplies the base URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String requestUrl = configPortObjectSpec.getUrl() + "/api/catalog-variant-bulk-delete-jobs";

        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(requestUrl).newBuilder();

        if (modelSettings.fieldsCatalogVariantBulkDeleteJobEnabled) {
            // Each selected field adds a separate query parameter with the same name, so choosing
            // status and errors sends two fields[catalog-variant-bulk-delete-job] entries.
            Arrays.stream(modelSettings.fieldsCatalogVariantBulkDeleteJob)
            	.forEach(v -> httpUrlBuilder.addQueryParameter("fields[catalog-variant-bulk-delete-job]", v.text));
        }

        // Optional parameters are added only when their toggle is on, so a value left in a hidden
        // dialog field is not sent.
        if (modelSettings.filterEnabled) {
            httpUrlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }

        if (modelSettings.pageCursorEnabled) {
            httpUrlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        HttpUrl httpUrl = httpUrlBuilder.build();

        // A GET carries no body, and OkHttp's method() rejects a non-null body for GET.
        RequestBody body = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config's interceptors go in as application interceptors, while the logger below is a
        // network interceptor, so it logs the request as actually sent after those have run.
        configPortObjectSpec.addInterceptors(clientBuilder);

        var logger = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));

        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers as well, so the Authorization value is masked before anything
        // reaches the log.
        logger.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(logger);

        OkHttpClient client = clientBuilder.build();

        Request.Builder httpRequestBuilder = new Request.Builder();

        httpRequestBuilder.url(httpUrl);

        exec.setProgress("Sending request");

        httpRequestBuilder.method("GET", body);

        // The accept header uses the same media type that the mapper is told to parse.
        httpRequestBuilder.header("accept", modelSettings.getResponseType());
        httpRequestBuilder.header("revision", String.valueOf(modelSettings.revision));

        Request httpRequest = httpRequestBuilder.build();

        Call call = client.newCall(httpRequest);

        exec.setProgress("Receiving response");

        // Blocks until the server answers; connection failures surface here as an IOException.
        Response response = call.execute();

        // handle error response
        if (!response.isSuccessful()) {

            String reason = "Encountered HTTP status " + response.code();

            String errorDetail;

            ResponseBody responseBody = response.body();

            errorDetail = responseBody.string();

            if (errorDetail != null && !errorDetail.isEmpty()) {
            	reason += ": " + errorDetail;
            }

            throw new IOException(reason);

        }

        // Only successful responses reach the mapper, which builds rows in the column layout
        // chosen by resultFormat.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// The output array must have the same length as the one returned from configure.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}


    }

}
