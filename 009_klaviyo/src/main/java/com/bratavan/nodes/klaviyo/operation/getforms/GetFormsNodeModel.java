/*
 * Sends one GET request to a REST API for a list of forms, adding query parameters only for the
 * options that are enabled in the settings, and turns the reply into a table. The config port,
 * when present, supplies the server URL and request interceptors; with no input port the default
 * config is used. The output has the response table first, and the config port object is passed
 * through second when it exists. configure declares the same layout from the settings alone.
 */
package com.bratavan.nodes.klaviyo.operation.getforms;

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
 * This is the model implementation of GetForms.
 *
 */
class GetFormsNodeModel extends WebUINodeModel<GetFormsNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFormsNodeModel.class);

	/**
	 * Constructor for the node model
	 * @param configuration WebUINodeConfiguration
	 */
    protected GetFormsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFormsNodeSettings.class);
    }
    
    /**
     * Constructor for the node model
     * @param inPorts PortType[]
     * @param outPorts PortType[]
     */
    protected GetFormsNodeModel(final PortType[] inPorts,
			final PortType[] outPorts) {
		super(inPorts, outPorts, GetFormsNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetFormsNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // A node built without input ports has no config port to read, so the shared default
        // config stands in for it.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/forms";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
                // Each enabled field name adds its own fields[form] parameter. Two entries "a" and
                // "b" give fields[form]=a&fields[form]=b, in array order, with names and values
                // percent-encoded by OkHttp.
                if (modelSettings.fieldsFormEnabled) {
                    Arrays.stream(modelSettings.fieldsForm)
                                .forEach(value -> urlBuilder.addQueryParameter("fields[form]", value.text));
        }
                // Each option below is sent only when its flag is on. A disabled option is left
                // out of the URL entirely rather than sent empty.
                if (modelSettings.filterEnabled) {
                    urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
                if (modelSettings.pageCursorEnabled) {
                    // page[cursor] and page[size] are independent; either can be sent without the
                    // other.
                    urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
                if (modelSettings.pageSizeEnabled) {
                    urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
                if (modelSettings.sortEnabled) {
                    urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
                final HttpUrl url = urlBuilder.build();
        // GET carries no body, so the request is built with a null body.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // This is registered after the config spec adds its interceptors, so the logged request
        // shows any headers they attach, including the query parameters built above. BODY level
        // writes full bodies at debug level.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The accept header is the response type from the settings, which is the same value later
        // handed to the response mapper.
        requestBuilder.method("GET", requestBody);                requestBuilder.header("accept", modelSettings.getResponseType());
                requestBuilder.header("revision", String.valueOf(modelSettings.revision));
                final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // A status outside 2xx stops the node. For a 400 with body "bad sort" the message reads
        // "Encountered HTTP status 400: bad sort"; an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the successful response with the same response type as configure, so
        // the table matches the spec declared there.
        final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The order here must match configure: the response table first, then the unchanged config
        // port object when an input exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetFormsNodeSettings modelSettings) throws InvalidSettingsException {
        // Invalid settings fail here, at configure time, before any request is sent.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
}
