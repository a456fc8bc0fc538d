/*
 * Sends a GET request that lists catalog-item bulk-update jobs to the server URL supplied by the
 * config spec and turns the reply into a table. execute builds the query from the settings, adds
 * any config interceptors plus a debug body logger, and runs the call synchronously. It fails on
 * any non-2xx status and otherwise hands the response to the mapper chosen in the settings.
 * configure validates the settings and asks the same mapper for the output spec, so the spec and
 * the executed table agree. When an input port exists, its object is passed through as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class GetBulkUpdateCatalogItemsJobsNodeModel extends WebUINodeModel<GetBulkUpdateCatalogItemsJobsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkUpdateCatalogItemsJobsNodeModel.class);


    protected GetBulkUpdateCatalogItemsJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkUpdateCatalogItemsJobsNodeSettings.class);
    }

    protected GetBulkUpdateCatalogItemsJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkUpdateCatalogItemsJobsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkUpdateCatalogItemsJobsNodeSettings modelSettings) throws Exception {
        // With no input ports, the DEFAULT spec supplies the URL and interceptors; otherwise the
        // first input's spec must be a ConfigPortObjectSpec, or this cast throws
        // ClassCastException.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

	    // prepare everything for the request
		final var serverUrl = configPortObjectSpec.getUrl();
		final var path = "/api/catalog-item-bulk-update-jobs";
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each selected field name becomes its own repeated query parameter, so choosing status
		// and errors adds two fields[catalog-item-bulk-update-job] entries.
		if (modelSettings.fieldsCatalogItemBulkUpdateJobEnabled) {
		    Arrays.stream(modelSettings.fieldsCatalogItemBulkUpdateJob).forEach(value -> urlBuilder.addQueryParameter("fields[catalog-item-bulk-update-job]", value.text));
		}
        if (modelSettings.filterEnabled) {
        	// String.valueOf turns a null filter into the text "null", so an enabled but
        	// never-filled filter is still sent.
        	urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
        	urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
		final var url = urlBuilder.build();
		// GET carries no body, and OkHttp's method() rejects a non-null body for GET.
		RequestBody requestBody = null;
		// send the request
		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
        // The network interceptor logs full request and response bodies at debug level, with the
        // Authorization header value masked.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var client = clientBuilder.build();
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
        exec.setProgress("Sending request");

		requestBuilder.method("GET", requestBody);
        // The same media type is later passed to the mapper, so the requested format and the
        // parsing stay in step.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final var request = requestBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		final var response = call.execute();

        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the exception message so the server's explanation
            // appears in the node error.
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // map response to port object
        BufferedDataTable responseTable = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());

        // The config port object is forwarded unchanged so downstream request nodes can reuse it.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
	}

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetBulkUpdateCatalogItemsJobsNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        // Validation runs first because getResponseMapper throws when resultFormat matches no
        // mapper.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
