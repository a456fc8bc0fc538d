/*
 * Sends one HTTP DELETE to /api/campaigns/{id} from a KNIME WebUI node and turns the response into
 * a table. execute gets the server URL and extra interceptors from a ConfigPortObjectSpec. That
 * spec is the first input's, or ConfigPortObjectSpec.DEFAULT when the node has no input port. It
 * then fills the id into the path, sends the request through OkHttp with a revision header, and
 * passes the response to the mapper chosen in the settings. configure validates the same settings
 * and returns the matching spec, so both methods must keep one port layout: the response table
 * first, then the forwarded input when there is one.
 */
package com.bratavan.nodes.klaviyo.operation.deletecampaign;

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
 * This is the model implementation of DeleteCampaignNode.
 * DELETE /api/campaigns/{id}
 */
// WebUI Node node model
@SuppressWarnings("restriction")
class DeleteCampaignNodeModel extends WebUINodeModel<DeleteCampaignNodeSettings> {

	/**
	 * Receives every line written by the logging interceptor below, at debug level.
	 */
	private final static NodeLogger LOGGER = NodeLogger.getLogger(DeleteCampaignNodeModel.class);

    /**
     * Constructor for the WebUI node model.
     */
    protected DeleteCampaignNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteCampaignNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */
    protected DeleteCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteCampaignNodeSettings.class);
    }

    /**
     * Executes operation and returns results.
     */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final DeleteCampaignNodeSettings modelSettings) throws Exception {
    	// The port count decides where the connection comes from. Without an input port the
    	// default spec is used. Otherwise the first input's spec is cast, which throws
    	// ClassCastException if it is not a ConfigPortObjectSpec.
    	final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/campaigns/{id}";
			// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder.
			// For example, id 42 gives /api/campaigns/42, which is appended to the server URL as
			// plain text.
			path = path.replace("{id}",
					Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		
		// A DELETE here carries no payload, so a null body is handed to method() below.
		final RequestBody requestBody = null;

		// The config spec adds its interceptors first; the logging interceptor is registered after
		// them on the same builder.
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level, and redacts the Authorization
		// header value from those lines.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		
			requestBuilder.method("DELETE", requestBody);
		
		
			
				// header() replaces any earlier revision value on this builder. The value is taken
				// unchanged from the settings.
				requestBuilder.header("revision", String.valueOf(modelSettings.revision));		
		

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// Any status outside 200–299 becomes an IOException that carries the code and, when
		// non-empty, the body. For example: "Encountered HTTP status 404: <body>".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by resultFormat reads the response and builds the single output table.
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
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, final DeleteCampaignNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validation runs before the spec is built, so a missing Id, Revision or Result Format
		// stops the node at configure time.
		modelSettings.validateSettings();

		DataTableSpec responseSpec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());

		// Must mirror execute: the input spec is forwarded only when an input port exists.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }
}
