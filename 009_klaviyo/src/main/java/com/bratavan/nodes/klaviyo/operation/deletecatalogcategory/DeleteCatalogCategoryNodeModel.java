/*
 * Sends one HTTP DELETE to /api/catalog-categories/{id} from a KNIME WebUI node and maps the reply
 * into a table. execute resolves the connection from a ConfigPortObjectSpec, taken from the first
 * input or from ConfigPortObjectSpec.DEFAULT when there is no input port. It builds the URL from
 * the encoded id, attaches the revision header, runs the call with OkHttp, and hands a successful
 * response to the mapper selected in the settings. configure validates the settings and produces
 * the matching spec. Both methods return the response first and the forwarded input second, only
 * when an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogcategory;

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
 * This is the model implementation of DeleteCatalogCategoryNode.
 * DELETE /api/catalog-categories/{id}
 */
// WebUI Node node model
@SuppressWarnings("restriction")
class DeleteCatalogCategoryNodeModel extends WebUINodeModel<DeleteCatalogCategoryNodeSettings> {

	/**
	 * Sink for the logging interceptor's output, written at debug level.
	 */
	private final static NodeLogger LOGGER = NodeLogger.getLogger(DeleteCatalogCategoryNodeModel.class);

    /**
     * Constructor for the WebUI node model.
     */
    protected DeleteCatalogCategoryNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteCatalogCategoryNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */
    protected DeleteCatalogCategoryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteCatalogCategoryNodeSettings.class);
    }

    /**
     * Executes operation and returns results.
     */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final DeleteCatalogCategoryNodeSettings modelSettings) throws Exception {
    	// With zero input ports the default connection spec is used. Otherwise the first input's
    	// spec must be a ConfigPortObjectSpec, or the cast throws ClassCastException.
    	final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/catalog-categories/{id}";
			// The compound id, including its ::: separators, is passed through
			// Utils.encodeUrlPathComponent before it replaces {id}. The resulting path is
			// concatenated directly onto the server URL before parsing.
			path = path.replace("{id}",
					Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		
		// No payload is sent with this DELETE, so a null body is passed to method().
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added before the logging interceptor on this
		// builder.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs whole request and response bodies at debug level; the Authorization header value is
		// redacted in those lines.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		
			requestBuilder.method("DELETE", requestBody);
		
		
			
				// The revision setting becomes the revision header; header() overwrites any
				// earlier value on the builder.
				requestBuilder.header("revision", String.valueOf(modelSettings.revision));		
		

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server replies; network failures surface as IOException from execute.
		final Response response = call.execute();

		// Only statuses 200–299 pass. Any other code raises an IOException with the status and,
		// when non-empty, the body text, for example "Encountered HTTP status 400: <body>".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The selected mapper turns the response into the first output table.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

    /**
     * Configures operation.
     */
    @Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, final DeleteCatalogCategoryNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Rejects missing Id, Revision or Result Format before any spec is built, so the node
		// cannot reach execute with those values empty.
		modelSettings.validateSettings();

		DataTableSpec responseSpec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());

		// Port layout must match execute's return array; the input spec is forwarded only when an
		// input port exists.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }
}
