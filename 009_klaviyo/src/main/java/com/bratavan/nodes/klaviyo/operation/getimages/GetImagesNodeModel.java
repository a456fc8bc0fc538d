/*
 * Lists images through a GET request to the images endpoint and turns the HTTP response into a
 * KNIME table. execute assembles the query string from the optional settings that are switched on.
 * It sends the request through an OkHttp client built from the optional config input port and
 * gives the response to the mapper selected in the settings. configure asks the same mapper for
 * the output spec after validation. When an input port exists, its object is passed through
 * unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.getimages;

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

@SuppressWarnings("restriction")
class GetImagesNodeModel extends WebUINodeModel<GetImagesNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetImagesNodeModel.class);

    protected GetImagesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetImagesNodeSettings.class);
    }

    protected GetImagesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetImagesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetImagesNodeSettings modelSettings) throws Exception {
        // The first input's spec, when present, supplies the server URL and the interceptors;
        // otherwise the default connection settings are used.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/images";
        // HttpUrl.parse yields null for a string that is not a valid http or https URL, and
        // newBuilder then throws a NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each enabled flag gates one parameter, and parameters are appended in the order of these
        // checks; addQueryParameter percent-encodes names and values.
        if (modelSettings.fieldsImageEnabled) {
            // Every selected field adds its own fields[image] entry, so choosing values a and b
            // produces fields[image]=a&fields[image]=b rather than one comma-joined value.
            Arrays.stream(modelSettings.fieldsImage).forEach(value -> urlBuilder.addQueryParameter("fields[image]", value.text));
        }
        if (modelSettings.filterEnabled) {
            // String.valueOf turns a null value into the text "null", so an option that is enabled
            // but unset is still sent.
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.pageSizeEnabled) {
            // For example, a page size of 20 adds page[size]=20.
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        var url = urlBuilder.build();
        RequestBody requestBody = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs headers and bodies at debug level with the Authorization value masked; added as a
        // network interceptor after the port-supplied interceptors, it runs after them.
        var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // A status outside 200-299 stops execution; the exception message carries the status code
        // and, when the body is non-empty, the body text.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The accept media type is passed again so the mapper parses the body in the format that
        // was requested.
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetImagesNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // Output count mirrors execute: the response table spec first, then the input spec passed
        // through.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
