/*
 * Sends one GET request to a REST API for the form relationship of the form version whose id is
 * set in the settings, and turns the reply into a table. The config port, when present, supplies
 * the server URL and request interceptors; with no input port the default config is used.
 * configure and execute must agree on the output layout: the response table comes first, and the
 * config port object is passed through second when it exists.
 */
package com.bratavan.nodes.klaviyo.operation.getformidforformversion;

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
 * This is the model implementation of GetFormIdForFormVersion.
 *
 */
class GetFormIdForFormVersionNodeModel extends WebUINodeModel<GetFormIdForFormVersionNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFormIdForFormVersionNodeModel.class);

	/**
	 * Constructor for the node model
	 * @param configuration WebUINodeConfiguration
	 */
    protected GetFormIdForFormVersionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFormIdForFormVersionNodeSettings.class);
    }
    
    /**
     * Constructor for the node model
     * @param inPorts PortType[]
     * @param outPorts PortType[]
     */
    protected GetFormIdForFormVersionNodeModel(final PortType[] inPorts,
			final PortType[] outPorts) {
		super(inPorts, outPorts, GetFormIdForFormVersionNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetFormIdForFormVersionNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // A node built without input ports has no config port to read, so the shared default
        // config stands in for it.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/form-versions/{id}/relationships/form";
        // Only the single {id} placeholder is filled; the id goes through
        // Utils.encodeUrlPathComponent first, so id 42 gives
        // /api/form-versions/42/relationships/form.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
                final HttpUrl url = urlBuilder.build();
        // GET carries no body, so the request is built with a null body.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // This is registered after the config spec adds its interceptors, so the logged request
        // shows any headers they attach. BODY level writes full request and response bodies, but
        // only at debug level.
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
        // A status outside 2xx stops the node. For a 404 with body "not found" the message reads
        // "Encountered HTTP status 404: not found"; an empty body leaves only the status.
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
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetFormIdForFormVersionNodeSettings modelSettings) throws InvalidSettingsException {
        // Invalid settings fail here, at configure time, before any request is sent.
        modelSettings.validateSettings();
        // The spec comes from the settings alone, without a request, so it must stay in step with
        // the table that execute builds.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
}
