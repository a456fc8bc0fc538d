/*
 * Sends one GET request for the variants of a catalog item and turns the response into a KNIME
 * table. execute reads the server URL from the connected configuration port, or from a default
 * when the node has no input port. It puts the encoded item id into the path, appends each enabled
 * optional query parameter, and runs the call through an OkHttp client that carries the port's
 * interceptors plus a debug logger. configure validates the settings and builds the output spec
 * from the same response mapper. Both methods use the same port layout: one output without an
 * input port, otherwise the table plus the unchanged configuration object.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantsforcatalogitem;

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

/**
 * Node model that requests the variants of a catalog item from the Klaviyo API and returns the response as a table.
 * If a configuration port is connected, it is passed through to the second output.
 */
class GetVariantsForCatalogItemNodeModel
		extends WebUINodeModel<GetVariantsForCatalogItemNodeSettings> {

	/**
	 * Receives the full HTTP request and response log at debug level from the logging interceptor
	 * built in execute.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetVariantsForCatalogItemNodeModel.class);

	protected GetVariantsForCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetVariantsForCatalogItemNodeSettings.class);
	}


	/**
	 * The input port count given here decides, in both execute and configure, whether a
	 * configuration port is read and passed on.
	 */
	protected GetVariantsForCatalogItemNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetVariantsForCatalogItemNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetVariantsForCatalogItemNodeSettings modelSettings) throws Exception {
		
		// With zero input ports there is no configuration object, so a default spec supplies the
		// server URL. Otherwise the first port's spec is cast, which requires port 0 to carry a
		// ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts()==0) 
				? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/catalog-items/{id}/variants";
		// The id is encoded before it replaces the placeholder so that it stays a single path
		// segment; validateSettings in configure already rejects a null or empty id.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (modelSettings.fieldsCatalogVariantEnabled) {
			// Each selected field becomes its own repeated query parameter, so picking sku and
			// price yields fields[catalog-variant]=sku&fields[catalog-variant]=price, with the
			// brackets percent-encoded by the builder.
			Arrays.stream(modelSettings.fieldsCatalogVariant).forEach(value -> {
				urlBuilder.addQueryParameter("fields[catalog-variant]", value.text);
			});
		}
		// An optional parameter is added only when its enable flag is set; a disabled one is left
		// out of the URL rather than sent empty.
		if (modelSettings.filterEnabled) {
			urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}
		if (modelSettings.pageCursorEnabled) {
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		if (modelSettings.sortEnabled) {
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}
		final HttpUrl url = urlBuilder.build();
		
		// GET carries no body, and OkHttp's method() rejects a non-null body for GET, so null is
		// passed.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// The logger records full bodies, so redacting Authorization keeps that header's value out
		// of the debug log.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
	    final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		/* -- header accept: application/vnd.api+json -- */
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
	    // Blocks until the response arrives; network failures surface here as IOException and fail
	    // the node.
	    final Response response = call.execute();
	    final boolean success = response.isSuccessful();
	    // A non-2xx status fails the node with the code and any body text appended, e.g.
	    // "Encountered HTTP status 404: " followed by the error JSON.
	    if (!success) {
            String message = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

	    final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
	    // When a configuration port exists, its object is forwarded unchanged as the second
	    // output, matching the spec layout returned by configure.
	    if (getNrInPorts()==0) {
	    	return new PortObject[] {responseTable};
	    } else {
		    return new PortObject[] {responseTable, inObjects[0]};
	    }
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetVariantsForCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
		// Throws before any spec is produced, so the node cannot be configured, and therefore
		// cannot run, without an id, revision and result format.
		modelSettings.validateSettings();
		// Uses the same mapper as execute so the announced columns match the table that execute
		// produces.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts()==0) {
	    	return new PortObjectSpec[] {responseSpec};
	    } else {
		    return new PortObjectSpec[] {responseSpec, inSpecs[0]};
	    }
	}
	
}
