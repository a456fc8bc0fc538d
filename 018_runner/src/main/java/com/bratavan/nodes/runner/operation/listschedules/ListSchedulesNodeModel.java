/*
 * Lists schedules from a remote service. execute builds a GET request to the configured base URL
 * plus /schedule, adds the optional query parameters whose toggles are on, sends the request
 * through an OkHttp client, and turns the response into a table with the selected response mapper.
 * The base URL and the client interceptors come from the config spec on the optional first input
 * port, or from ConfigPortObjectSpec.DEFAULT when there is no such port. configure builds the same
 * output layout from the settings alone, so the two methods must keep their port arrays in step.
 */
package com.bratavan.nodes.runner.operation.listschedules;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
 * WebUINodeModel hands the settings object to both configure and execute, so this class keeps no
 * settings in fields.
 */
class ListSchedulesNodeModel extends WebUINodeModel<ListSchedulesNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListSchedulesNodeModel.class);

    protected ListSchedulesNodeModel(final WebUINodeConfiguration webUinodeConfiguration) {
        super(webUinodeConfiguration, ListSchedulesNodeSettings.class);
    }

    /**
     * The port types set getNrInPorts(), which both methods check to choose between the default
     * config and the first input port.
     */
    protected ListSchedulesNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, ListSchedulesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final ListSchedulesNodeSettings modelSettings) throws Exception {
        // With no input port, the default config supplies the base URL. Otherwise the spec of the
        // connected port object is read, and the cast assumes that port carries a
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec spec;
            if (getNrInPorts() == 0) {
            spec = ConfigPortObjectSpec.DEFAULT;
        } else {
            spec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        var url = spec.getUrl();

        var path = "/schedule";
        var urlWithPath = HttpUrl.parse(url + path);

        var requestUrlBuilder = urlWithPath.newBuilder();

        // Each parameter is added only when its toggle is on, in the order type, q, project, sort.
        // With type knime and sort -updatedAt enabled, the URL ends in
        // ?type=knime&sort=-updatedAt.
        if (modelSettings.typeEnabled) {
            requestUrlBuilder.addQueryParameter("type", String.valueOf(modelSettings.type));

        }
        if (modelSettings.qEnabled) {
            requestUrlBuilder.addQueryParameter("q", String.valueOf(modelSettings.q));

        }
        if (modelSettings.projectEnabled) {
            requestUrlBuilder.addQueryParameter("project", String.valueOf(modelSettings.project));

        }
        if (modelSettings.sortEnabled) {
            requestUrlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));

        }

        var requestUrl = requestUrlBuilder.build();

        // OkHttp rejects a non-null body for a GET request, so this stays null.
        RequestBody requestBody = null;

        OkHttpClient.Builder requestClientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added first. The logging interceptor below is a network
        // interceptor, so it sees each request as it is finally sent.
        spec.addInterceptors(requestClientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(
                s -> LOGGER.debug(s));
        // BODY level logs full headers and bodies at debug level. Redacting Authorization masks
        // that header's value in the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        requestClientBuilder.addNetworkInterceptor(loggingInterceptor);

        var requestClient = requestClientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // Accept always asks for JSON, the same media type the mapper is given below.
        requestBuilder.header("accept", modelSettings.getResponseType());


        Request request = requestBuilder.build();
        Call call = requestClient.newCall(request);
        exec.setProgress("Receiving response");
        Response resp = call.execute();
        // A non-2xx status fails the node with an IOException holding the status code and any body
        // text, e.g. "Encountered HTTP status 404: not found".
        if (!resp.isSuccessful()) {
            var msg = "Encountered HTTP status " + resp.code();
            var respBody = resp.body().string();
            if (respBody != null && !respBody.isEmpty()) {
                msg += ": " + respBody;
            }
            throw new IOException(msg);
        }

        final BufferedDataTable responseTable;

        // The mapper reads the body from the live response, so the body must still be unread at
        // this point.
        responseTable =  modelSettings.getResponseMapper().getTable(exec, resp,
                modelSettings.getResponseType());
        // With an input port, the incoming config object is passed through unchanged as the second
        // output.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        } 
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                final ListSchedulesNodeSettings modelSettings) throws InvalidSettingsException {

	// Validation runs here, so a missing result format fails before any request is sent. The
	// output spec then comes from the mapper alone, with no network call.
	modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
