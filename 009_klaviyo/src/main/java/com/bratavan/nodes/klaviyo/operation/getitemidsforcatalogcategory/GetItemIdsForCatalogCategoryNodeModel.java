/*
 * Sends one GET request to a catalog-category items endpoint and turns the reply into a KNIME
 * table. configure validates the settings and predicts the output table spec from the chosen
 * response mapper. execute builds the URL from the optional config port and adds only the enabled
 * query parameters. It then sends the request with the config's interceptors plus debug logging,
 * and hands a successful response to that same mapper. When an input port exists, its config
 * object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getitemidsforcatalogcategory;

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

/**
 * This is the model implementation of GetItemIdsForCatalogCategoryNode.
 * Get Item IDs for Catalog Category
 *
 */
class GetItemIdsForCatalogCategoryNodeModel extends WebUINodeModel<GetItemIdsForCatalogCategoryNodeSettings> {
    
    /**
     * Receives OkHttp's request and response log lines at debug level through the logging
     * interceptor built in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetItemIdsForCatalogCategoryNodeModel.class);

    protected GetItemIdsForCatalogCategoryNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetItemIdsForCatalogCategoryNodeSettings.class);
    }
    
    protected GetItemIdsForCatalogCategoryNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetItemIdsForCatalogCategoryNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
    		GetItemIdsForCatalogCategoryNodeSettings modelSettings) throws Exception {
    	
    	// Extract the configuration.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0)
				? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		// Construct the request.
		final String serverUrl = configPortObjectSpec.getUrl();
		final String pathTemplate = "/api/catalog-categories/{id}/relationships/items";
		// The id goes through Utils.encodeUrlPathComponent before it replaces the single {id}
		// placeholder in the template.
		final String path = pathTemplate
				.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each optional query parameter is added only when its enabled flag is set, so a value
		// kept in hidden settings is never sent.
		if (modelSettings.filterEnabled) {
			httpUrlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}
		if (modelSettings.pageCursorEnabled) {
			httpUrlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		if (modelSettings.sortEnabled) {
			httpUrlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}
		final HttpUrl httpUrl = httpUrlBuilder.build();
		// GET carries no body; OkHttp's Request.Builder.method rejects a non-null body for GET.
		final RequestBody httpBody = null;
		final OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors go on the builder first. Logging is a network interceptor, so
		// it sees the request after application interceptors have run. Level BODY writes headers,
		// with the authorization header redacted, and bodies to the debug log.
		configPortObjectSpec.addInterceptors(httpClientBuilder);
		final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(t -> LOGGER.debug(t));
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		httpClientBuilder.addNetworkInterceptor(logging);

		final OkHttpClient httpClient = httpClientBuilder.build();

		final Request.Builder httpRequestBuilder = new Request.Builder();
		httpRequestBuilder.url(httpUrl);
		exec.setProgress("Sending request");
		httpRequestBuilder.method("GET", httpBody);
		// The accept header comes from getResponseType, the same media type later given to the
		// mapper; revision picks the API version from the settings.
		httpRequestBuilder.header("accept", modelSettings.getResponseType());
		httpRequestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = httpRequestBuilder.build();
		final Call call = httpClient.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any non-2xx status ends execution with an IOException whose message holds the status
		// code and, when present, the response body text.
		if (!response.isSuccessful()) {
			String errorMessage = "Encountered HTTP status " + response.code();
			final String errorMessageBody = response.body().string();
			if (errorMessageBody != null && !errorMessageBody.isEmpty()) {
				errorMessage += ": " + errorMessageBody;
			}
			throw new IOException(errorMessage);
		}
		// The mapper chosen by resultFormat reads the response and writes the table through exec.
		final BufferedDataTable table = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// Output layout mirrors configure: the table alone, or the table followed by the incoming
		// config object.
		if (getNrInPorts() == 0) {
			return new PortObject[] { table };
		} else {
			return new PortObject[] { table, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
    		GetItemIdsForCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {
        // Validate the settings.
    	modelSettings.validateSettings();
    	
    	// Map the specs to table specs.
		DataTableSpec tableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		
		// Return the table spec and the configuration spec.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { tableSpec };
		} else {
			return new PortObjectSpec[] { tableSpec, inSpecs[0] };
		}
    }
}
