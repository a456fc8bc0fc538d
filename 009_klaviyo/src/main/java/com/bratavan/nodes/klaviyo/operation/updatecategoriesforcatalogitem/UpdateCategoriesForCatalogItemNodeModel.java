/*
 * Sends one PATCH request that replaces the categories linked to a catalog item, and turns the
 * reply into a KNIME table. configure and execute use the same port layout. With no input port, a
 * default connection config supplies the base URL and the interceptors. Otherwise the spec of the
 * first input port supplies them, and that input object is passed through as a second output. A
 * 2xx reply goes to the mapper chosen in the settings, and any other status becomes an
 * IOException. configure runs the settings checks first, so execute can expect a non-empty id and
 * revision.
 */
package com.bratavan.nodes.klaviyo.operation.updatecategoriesforcatalogitem;

import com.bratavan.nodes.klaviyo.Utils;

import java.io.IOException;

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
 * This is the model implementation. Update Categories For Catalog Item
 * <pre>
 * Associates categories with an existing catalog item.
 * 
 * Replace a list of categories previously associated with a catalog item.
 * 
 * </pre>
 * 
 */
class UpdateCategoriesForCatalogItemNodeModel extends WebUINodeModel<UpdateCategoriesForCatalogItemNodeSettings> {

	/**
	 * The logger instance.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCategoriesForCatalogItemNodeModel.class);

	/**
	 * Constructor for the node model.
	 */
	protected UpdateCategoriesForCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, UpdateCategoriesForCatalogItemNodeSettings.class);
	}


	/**
	 * Constructor for the node model.
	 */

	protected UpdateCategoriesForCatalogItemNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, UpdateCategoriesForCatalogItemNodeSettings.class);
	}


	/**
	 * Every call builds its own client and request from the settings. The revision is the only
	 * custom header, and the body is sent unchanged.
	 */
	@Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   UpdateCategoriesForCatalogItemNodeSettings modelSettings) throws Exception {
		
		// The input spec must be a ConfigPortObjectSpec, because the next line casts it. With zero
		// input ports, the shared DEFAULT instance is used.
		final org.knime.core.node.port.PortObjectSpec config = getNrInPorts() == 0 ? com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec.DEFAULT : inObjects[0].getSpec();
			 
		String serverUrl = ((com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec)config).getUrl();
			
		
    	String endpointPath = "/api/catalog-items/{id}/relationships/categories";
    	
    	
    	// The id passes through Utils.encodeUrlPathComponent before it replaces the single
    	// placeholder. A null id would become "null" through String.valueOf, but validateSettings
    	// rejects it during configure.
    	endpointPath = endpointPath.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));


    	// The config base and the path are joined by plain string concatenation. HttpUrl.parse
    	// needs the result to be an absolute http or https URL, and it returns null otherwise.
    	okhttp3.HttpUrl.Builder httpBuilder = okhttp3.HttpUrl.parse(serverUrl + endpointPath).newBuilder();


    	// No query parameters are added, so the builder is built as parsed.
    	okhttp3.HttpUrl finalUrl = httpBuilder.build();


    	// The body setting is sent as JSON. OkHttp requires a body for PATCH, so an empty one
    	// with no content type is sent when it is null.
    	okhttp3.RequestBody requestBody = modelSettings.body != null
    			? okhttp3.RequestBody.create(modelSettings.body, okhttp3.MediaType.parse("application/json"))
    			: okhttp3.RequestBody.create(new byte[0], null);
    	
    	// The config's interceptors are registered before the logging interceptor.
    	okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient().newBuilder();
    	((com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec)config).addInterceptors(clientBuilder);
    	// Log lines go to the node logger at debug level, so they appear only when debug logging
    	// is enabled.
    	var logging = new okhttp3.logging.HttpLoggingInterceptor(message -> LOGGER.debug(message));
    	logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
    	// Redaction changes only the logged value; the request itself still carries the
    	// Authorization header.
    	logging.redactHeader("Authorization");
    	// It is registered as a network interceptor after the config's interceptors. It therefore
    	// logs the request as sent, including headers that those interceptors or OkHttp itself
    	// add.
    	clientBuilder.addNetworkInterceptor(logging);
    	okhttp3.OkHttpClient client = clientBuilder.build();

    	okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
    	requestBuilder.url(finalUrl);
    	exec.setProgress("Sending request");
    	requestBuilder.method("PATCH", requestBody);
    	// The revision setting travels as a "revision" header. No accept header is set for this
    	// request.
    	requestBuilder.header("revision", String.valueOf(modelSettings.revision));
    	okhttp3.Request request = requestBuilder.build();

    	okhttp3.Call call = client.newCall(request);

    	exec.setProgress("Receiving response");
    	// The call blocks until the response headers arrive, and connection failures surface as an
    	// IOException from here.
    	okhttp3.Response response = call.execute();

    	// isSuccessful covers status codes 200 through 299.
    	if (response.isSuccessful()) {
				// The mapper reads the response. The empty response type from the settings is
				// passed along with it.
				BufferedDataTable outTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
				if (getNrInPorts() == 0) {
					return new PortObject[] { outTable };
				}
				// The connection input is returned unchanged, so downstream nodes can reuse it.
				return new PortObject[] { outTable, inObjects[0] };
        } else {
            // Try to get more details about the error
            String errorDetails = "Encountered HTTP status " + response.code();
            // This reads and consumes the body. For example, a 404 with body {"errors":[]} yields
            // "Encountered HTTP status 404: {"errors":[]}".
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                errorDetails += ": " + responseBody;
            }
            // The exception fails the node execution with the assembled message.
            throw new IOException(errorDetails);
        }
		
	}

	
	
	
	
    /**
     * The specs returned here must match execute in count and order: the table spec first, then
     * the pass-through config spec when an input port exists.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         UpdateCategoriesForCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        // The table spec depends only on the selected mapper, so it is known before any request is
        // made.
        final DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] {outSpec};
        }
        return new PortObjectSpec[] {outSpec, inSpecs[0]};
    }

}
