/*
 * Creates a catalog category by sending one POST request to the configured server's
 * catalog-categories endpoint and maps the reply into a KNIME table. configure checks the settings
 * and returns the chosen mapper's spec, which lets downstream nodes see the columns early. execute
 * resolves the server config, builds an OkHttp client from the config's interceptors plus a debug
 * logger, and posts the body setting with accept and revision headers. It turns a non-2xx status
 * into an IOException. If an input port exists, its config object is forwarded unchanged as the
 * second output by both methods.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogcategory;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class CreateCatalogCategoryNodeModel extends WebUINodeModel<CreateCatalogCategoryNodeSettings> {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateCatalogCategoryNodeModel.class);

	protected CreateCatalogCategoryNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CreateCatalogCategoryNodeSettings.class);
	}
    
    /**
     * Takes the port types directly; both execute and configure branch on getNrInPorts(), so the
     * node works with or without a config input.
     */
    protected CreateCatalogCategoryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, CreateCatalogCategoryNodeSettings.class);
	}
    
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final CreateCatalogCategoryNodeSettings modelSettings) throws Exception {
    	// Without an input port the shared DEFAULT config provides the server URL; with one, the
    	// first input's spec is cast, so that port has to carry a ConfigPortObjectSpec or a
    	// ClassCastException follows.
    	final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/catalog-categories";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still rejects POST with a null body,
        // so an empty body with no media type is sent instead.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// As a network interceptor it logs what actually goes over the wire, including headers the
		// config interceptors added; BODY level writes full payloads at debug level, hence the
		// redacted Authorization header.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The accept header and the mapper share one media type, so the server replies in the
		// format the mapper parses.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
	    exec.setProgress("Receiving response");
		// Blocks until the response arrives; connection and timeout errors are thrown here as
		// IOException and fail the node.
		final Response response = call.execute();
		// A status outside 200–299 fails the node: a 409 with an error body gives "Encountered
		// HTTP status 409: {...}", and an empty body leaves the message at the status alone.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
	    // Reached only after a successful status; the mapper chosen by resultFormat converts the
	    // response into the output table.
	    final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
	    // Table first, then the unchanged config object, in the same order as the specs from
	    // configure.
	    if (getNrInPorts() == 0) {
		    return new PortObject[] { responseTable };
	    } else {
		    return new PortObject[] { responseTable , inObjects[0] };
	    }
    }
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final CreateCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {
    	// Fails before execution when revision or result format is empty, so execute can rely on
    	// both being set.
    	modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
	    if (getNrInPorts() == 0) {
		    return new PortObjectSpec[] { responseSpec };
	    } else {
		    return new PortObjectSpec[] { responseSpec , inSpecs[0] };
	    }
    }
}
