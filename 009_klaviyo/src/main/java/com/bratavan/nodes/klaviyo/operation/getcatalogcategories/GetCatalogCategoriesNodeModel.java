/*
 * Sends a GET request to the catalog-categories endpoint and turns the reply into a table. execute
 * takes the server URL and interceptors from the config input, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. It adds only the query parameters
 * whose flags are on, sends the request through an OkHttp client with a debug logger, and passes a
 * successful response to the mapper chosen in the settings. configure validates the settings and
 * predicts the output spec through that same mapper without any network call, so both methods
 * agree on the ports: the table first, then the config object passed through when an input exists.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategories;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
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

class GetCatalogCategoriesNodeModel extends WebUINodeModel<GetCatalogCategoriesNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCatalogCategoriesNodeModel.class);

	protected GetCatalogCategoriesNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetCatalogCategoriesNodeSettings.class);
	}

	protected GetCatalogCategoriesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetCatalogCategoriesNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetCatalogCategoriesNodeSettings modelSettings) throws Exception {

        // header: service/GET settings
        final var configPortObjectSpec = getNrInPorts() == 0 //
            ? ConfigPortObjectSpec.DEFAULT //
            : ((ConfigPortObjectSpec)inObjects[0].getSpec());
        // The path is appended to this URL by plain string formatting, so the base URL decides
        // scheme, host and any prefix of the final address.
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-categories";
        final var urlBuilder = HttpUrl.parse(String.format("%s%s", serverUrl, path)).newBuilder();

        // query parameters
        if (modelSettings.fieldsCatalogCategoryEnabled) {
            // Each selected field adds its own fields[catalog-category] parameter, so choosing
            // name and updated sends the key twice rather than one comma-joined value.
            Arrays.stream(modelSettings.fieldsCatalogCategory).forEach(p -> {
                urlBuilder.addQueryParameter("fields[catalog-category]", p.text);
            });
        }
        // Each flag decides whether its parameter is sent at all, so a value left in a disabled
        // field has no effect on the request.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }

        final var httpUrl = urlBuilder.build();

        // header: body
        RequestBody body = null;

        // header: client
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors go on as application interceptors and the logger as a network
        // interceptor, and OkHttp runs network interceptors later. The log therefore shows headers
        // such as Authorization that the config adds, which is why that header is redacted below.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var logging = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // At BODY level every request and response body is written to the debug log in full.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        final var client = clientBuilder.build();

        // request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        exec.setProgress("Sending request");
        // OkHttp rejects a GET with a non-null body, so body must stay null for this method.
        requestBuilder.method("GET", body);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision string is sent as given; configure has already rejected an empty one.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();

        // call
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks until the response headers arrive, and network failures surface as
        // IOException from execute.
        final var response = call.execute();

        // Any status outside 200–299 fails the node, and the server's reply is appended to the
        // message, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // Which mapper builds the table depends on resultFormat; the same media type is passed
        // here and in configure so that the spec and the data match.
        final var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The number of returned objects must match the output ports, which follow the input port
        // count.
        if (getNrInPorts() == 0) {
            return new PortObject[]{table};
        }
        return new PortObject[]{table, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetCatalogCategoriesNodeSettings modelSettings) throws InvalidSettingsException {

        modelSettings.validateSettings();
        // The spec comes only from the settings, so a dialog change to resultFormat changes the
        // output columns before execution.
        final var tableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{tableSpec};
        }
        return new PortObjectSpec[]{tableSpec, inSpecs[0]};
    }

}
