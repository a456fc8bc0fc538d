/*
 * Sends an HTTP DELETE to the categories relationship of one catalog item and turns the reply into
 * an output table. execute takes the connection spec from the optional first input port, or a
 * default when there is none. It fills the encoded id into the path, builds an OkHttp client from
 * the spec's interceptors plus a debug logger, and sends the settings' JSON body with a revision
 * header. A non-2xx reply becomes an IOException. configure validates the settings and reports the
 * mapper's table spec. When an input port exists, both methods pass the input through as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.removecategoriesfromcatalogitem;

import com.bratavan.nodes.klaviyo.Utils;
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

class RemoveCategoriesFromCatalogItemNodeModel extends WebUINodeModel<RemoveCategoriesFromCatalogItemNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveCategoriesFromCatalogItemNodeModel.class);
    protected RemoveCategoriesFromCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RemoveCategoriesFromCatalogItemNodeSettings.class);
    }

    protected RemoveCategoriesFromCatalogItemNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, RemoveCategoriesFromCatalogItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, RemoveCategoriesFromCatalogItemNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node uses ConfigPortObjectSpec.DEFAULT; otherwise the first
        // input's spec must be a ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/catalog-items/{id}/relationships/categories";
		// String.valueOf turns a null id into the text "null", but validateSettings in configure
		// rejects null ids; an id such as $custom:::$default:::sku1 is passed through
		// Utils.encodeUrlPathComponent before it replaces {id}.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// The server URL and path are joined as plain strings, so the URL from the spec must not
		// end in a slash or the path gets a double slash.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		// A null body sends the DELETE with no request body; any other string is sent unchanged as
		// application/json.
		RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor =
		new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep the API key out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor the logger sees the request as it goes on the wire, including
		// headers added earlier in the chain, which is why the redaction above matters; level BODY
		// logs full request and response bodies at debug.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("DELETE", requestBody);
		// Like the id, a null revision would be sent as "null"; validateSettings rules that out.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// execute blocks until the reply arrives; the two progress messages only label the phases.
		Response response = call.execute();
		// isSuccessful means a status from 200 to 299; for example, a 404 with body {"errors":[]}
		// becomes the message "Encountered HTTP status 404: {"errors":[]}".
		if (!response.isSuccessful()) {
			String errorMessage = "Encountered HTTP status " + response.code();
			String bodyMessage = response.body().string();
			if (bodyMessage != null && !bodyMessage.isEmpty()) {
				errorMessage += ": " + bodyMessage;
			}
			throw new IOException(errorMessage);
		}

		// getResponseType returns an empty string, the same value configure passes to getSpec, so
		// the table matches the spec that configure announced.
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// Passing the input through keeps the output count equal to what configure returned for
		// the same port layout.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, RemoveCategoriesFromCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes missing settings fail at configure time, before any request is
        // built.
        modelSettings.validateSettings();
        
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
