/*
 * Posts a single request to the catalog category bulk update endpoint and converts the reply into
 * a KNIME table. In configure, the settings are checked and the chosen response mapper supplies
 * the output spec. In execute, the connection config comes from the first input port, or from the
 * default when the node has no inputs; the fixed path is appended to its base URL and the settings
 * body is posted as JSON with a revision header. A successful reply goes to the same mapper, and
 * an existing config input is forwarded as an extra output after the table.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogcategories;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of the Klaviyo Bulk Update Catalog Categories node.
 */
class BulkUpdateCatalogCategoriesNodeModel extends WebUINodeModel<BulkUpdateCatalogCategoriesNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkUpdateCatalogCategoriesNodeModel.class);

	protected BulkUpdateCatalogCategoriesNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, BulkUpdateCatalogCategoriesNodeSettings.class);
	}

	/**
	 * A non-empty inPorts must start with a port whose spec is a ConfigPortObjectSpec, since
	 * execute casts input 0's spec to that type.
	 */
	protected BulkUpdateCatalogCategoriesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, BulkUpdateCatalogCategoriesNodeSettings.class);
	}
	
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			BulkUpdateCatalogCategoriesNodeSettings modelSettings) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// No input ports means the default config is used; with an input, its spec provides the
		// base URL and the client interceptors registered below.
		if(getNrInPorts()==0) {
		    configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
		    configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		final var srvUrl = configPortObjectSpec.getUrl();
		final var urlPath = "/api/catalog-category-bulk-update-jobs";
		final var urlEndpoint = srvUrl + urlPath ;

		// HttpUrl.parse gives null when the combined text is not a valid http or https URL, so
		// newBuilder throws a NullPointerException before any request is sent.
		var urlBuilder = HttpUrl.parse(urlEndpoint).newBuilder();

		final var url = urlBuilder.build();
		// A non-null body goes out byte for byte as application/json, unparsed; null produces an
		// empty request body without a content type.
		final var requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);

		var clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);
		// Full request and response bodies go to the debug log; calling redactHeader after
		// registration still applies because the same interceptor object was registered.
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message)); 
		logging.setLevel(HttpLoggingInterceptor.Level.BODY); clientBuilder.addNetworkInterceptor(logging);
		logging.redactHeader("Authorization");
		
		var client = clientBuilder.build();
		
		var reqBuilder = new okhttp3.Request.Builder();
		reqBuilder.url(url);
		exec.setProgress("Sending request");		
		reqBuilder.method("POST", requestBody);

			
		// Null or empty revisions were already rejected in configure, so this header normally
		// carries the configured text.
		reqBuilder.header("revision", String.valueOf(modelSettings.revision));
		final var request = reqBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		final var response = call.execute();

		// Statuses outside 200–299 throw an IOException including the response body if non-empty,
		// e.g. 409 with body conflict becomes "Encountered HTTP status 409: conflict".
		if(!response.isSuccessful()) {
			var msg = "Encountered HTTP status " + response.code();
			var detailedErrorData = response.body().string();
			if(detailedErrorData!=null && !detailedErrorData.isEmpty()) msg += ": " + detailedErrorData;
			throw new IOException(msg);

		}

		// Mapper and response type are resolved exactly as in configure, so the produced table
		// fits the announced spec.
		final var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		
		// The number of outputs follows the number of inputs; the incoming config object is
		// returned unchanged as the second output.
		if(getNrInPorts()==0) {
			return new PortObject[] {table};
		} else {
			return new PortObject[] {table, inObjects[0]};
		}

	}
	

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			BulkUpdateCatalogCategoriesNodeSettings modelSettings) throws InvalidSettingsException {

		// Checked first so missing settings raise InvalidSettingsException before
		// getResponseMapper could throw NoSuchElementException.
		modelSettings.validateSettings();
		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		
		if(getNrInPorts()==0) {
			return new PortObjectSpec[] {spec};
		} else {
			return new PortObjectSpec[] {spec, inSpecs[0]};
		}

	}

}
