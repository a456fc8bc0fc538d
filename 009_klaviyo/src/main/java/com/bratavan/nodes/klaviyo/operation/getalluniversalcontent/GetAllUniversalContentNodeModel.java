/*
 * Lists template universal content from the server named by the optional config port, sending a
 * GET request and turning the response into a KNIME table. configure validates the settings and
 * returns the output spec from the chosen response mapper. execute builds the query string from
 * whichever optional settings are enabled, then builds an OkHttp client with the config port's
 * interceptors plus a debug logger. It sends the request and either throws on a non-2xx status or
 * passes the response to the same mapper. When an input port exists, its object or spec is
 * forwarded unchanged as the second output in both methods.
 */
package com.bratavan.nodes.klaviyo.operation.getalluniversalcontent;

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

class GetAllUniversalContentNodeModel extends WebUINodeModel<GetAllUniversalContentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAllUniversalContentNodeModel.class);

    protected GetAllUniversalContentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetAllUniversalContentNodeSettings.class);
    }

    protected GetAllUniversalContentNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) { // NOSONAR
        super(inPortTypes, outPortTypes, GetAllUniversalContentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetAllUniversalContentNodeSettings modelSettings) throws Exception {
        // With no input port the default config spec supplies the server URL; otherwise the first
        // input's spec is cast, so it must be a ConfigPortObjectSpec.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec)inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/template-universal-content";

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each selected field adds its own parameter under the same key, so choosing "name" and
        // "created" sends two fields[template-universal-content] parameters, one per value.
        if (modelSettings.fieldsTemplateUniversalContentEnabled) {
            Arrays.stream(modelSettings.fieldsTemplateUniversalContent).forEach(
                value -> urlBuilder.addQueryParameter("fields[template-universal-content]", value.text));
        }

        // Each optional parameter is added only when its Enabled flag is set; a value filled in
        // while the flag is off is ignored.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }

        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        // The 1 to 100 range is enforced by the dialog's validators, not here.
        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }

        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }

        var url = urlBuilder.build();

        // The body stays null because OkHttp rejects a request body for the GET method.
        RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        // The config port's interceptors are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // BODY level writes headers and full bodies to the debug log.
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The Accept header comes from getResponseType and the revision header from the settings.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();

        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute blocks until the server responds.
        var response = call.execute();

        // Any status outside 200 to 299 fails the node. For example, a 400 with a JSON error body
        // becomes "Encountered HTTP status 400: " followed by that body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The mapper selected by resultFormat reads the response, so its table layout matches the
        // spec returned by configure.
        var table =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        return getNrInPorts() == 0 ? new PortObject[]{table} : new PortObject[]{table, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetAllUniversalContentNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes a missing revision or result format fail at configure time, before
        // any request is sent.
        modelSettings.validateSettings();
        var specs = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[]{specs} : new PortObjectSpec[]{specs, inSpecs[0]};
    }

}
