package com.bratavan.nodes.klaviyo.operation.removeitemsfromcatalogcategory;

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
 * Node that sends a DELETE to the catalog category's items relationship and turns the response
 * into a table. When a config input port exists, its object is passed through as a second output.
 */
class RemoveItemsFromCatalogCategoryNodeModel extends WebUINodeModel<RemoveItemsFromCatalogCategoryNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveItemsFromCatalogCategoryNodeModel.class);
    protected RemoveItemsFromCatalogCategoryNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RemoveItemsFromCatalogCategoryNodeSettings.class);
    }

    protected RemoveItemsFromCatalogCategoryNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, RemoveItemsFromCatalogCategoryNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, RemoveItemsFromCatalogCategoryNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports the default config is used. Otherwise the first input's spec is
        // cast, and any other spec type fails with ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String __u_serverUrl = configPortObjectSpec.getUrl();
		String __u_path = "/api/catalog-categories/{id}/relationships/items";
		// The id is encoded as a path component before it replaces the placeholder.
		__u_path = __u_path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// HttpUrl.parse returns null for a malformed URL, so a bad server URL fails here with
		// NullPointerException.
		HttpUrl.Builder __u_urlBuilder = HttpUrl.parse(__u_serverUrl + __u_path).newBuilder();
		HttpUrl __u_url = __u_urlBuilder.build();
		RequestBody __u_requestBody = null;
		OkHttpClient.Builder __u_clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(__u_clientBuilder);
		HttpLoggingInterceptor __u_loggingInterceptor =
		new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		__u_loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep the API key out of the debug log
		__u_loggingInterceptor.redactHeader("Authorization");
		// Added as a network interceptor, so it runs after the interceptors the config added and
		// logs the request as it is actually sent.
		__u_clientBuilder.addNetworkInterceptor(__u_loggingInterceptor);
		OkHttpClient __u_client = __u_clientBuilder.build();
		Request.Builder __u_requestBuilder = new Request.Builder();
		__u_requestBuilder.url(__u_url);
		exec.setProgress("Sending request");
		__u_requestBuilder.method("DELETE", __u_requestBody);
		__u_requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request __u_request = __u_requestBuilder.build();
		Call call = __u_client.newCall(__u_request);
		exec.setProgress("Receiving response");
		Response __u_response = call.execute();
		if (!__u_response.isSuccessful()) {
			String errorMessage = "Encountered HTTP status " + __u_response.code();
			// The body is read only on failure, and its text is appended to the status code in the
			// exception message.
			String bodyMessage = __u_response.body().string();
			if (bodyMessage != null && !bodyMessage.isEmpty()) {
				errorMessage += ": " + bodyMessage;
			}
			throw new IOException(errorMessage);
		}

		BufferedDataTable __u_responseTable = modelSettings.getResponseMapper().getTable(exec, __u_response, modelSettings.getResponseType());
		// These ports must match configure: the response table, then the unchanged config input
		// when one exists.
		if (getNrInPorts() == 0) {
			return new PortObject[] { __u_responseTable };
		} else {
			return new PortObject[] { __u_responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, RemoveItemsFromCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes a missing id, revision or result format fail at configure time
        // rather than during the request.
        modelSettings.validateSettings();
        
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
