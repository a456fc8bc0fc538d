/*
 * Sends one GET request to "/smtp/templates" on the server URL taken from the incoming config
 * spec, adding a query parameter for each enabled option. The JSON response is turned into a table
 * by the selected ResponseMapper. configure validates the settings and derives the output specs
 * from them alone. execute returns the table together with the unchanged input config object.
 * Settings persist through the shared settings holder, and the node keeps no internal state
 * between runs.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtptemplates;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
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
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class GetSmtpTemplatesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSmtpTemplatesNodeModel.class);

    private final GetSmtpTemplatesNodeSettings nodeSettings = new GetSmtpTemplatesNodeSettings();

    protected GetSmtpTemplatesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            // Used only when the node has no input port; otherwise the input port's spec supplies
            // the URL and interceptors.
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/smtp/templates";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each parameter is added only when its enable flag is set, in the order checked here. For
        // example, with only limit 50 and sort "desc" enabled, the query is "?limit=50&sort=desc".
        if (nodeSettings.templateStatusEnabled()) {
            urlBuilder.addQueryParameter("templateStatus", String.valueOf(nodeSettings.templateStatus()));
        }

        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }

        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }

        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }

        final HttpUrl url = urlBuilder.build();

        final RequestBody requestBody;
        // A GET request must carry no body; OkHttp's Request.Builder.method rejects a GET that has
        // one.
        requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config spec adds its own interceptors to the builder before the logging interceptor
        // is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // logging interceptor (last added)
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs the full headers and bodies at debug level. The "api-key" header value
        // is redacted in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Uses the same media type that is later passed to the response mapper, so the server's
        // format and the parsing agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives. A network failure throws IOException, which fails the
        // node.
        final Response response = call.execute();

        // A non-2xx status becomes an IOException that carries the response body. For example, a
        // 401 with body B gives the message "Encountered HTTP status 401: B".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response body and builds the output table.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        // The order matches the factory's output ports. The input object is passed on unchanged so
        // downstream nodes can reuse the same config.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            // Any validation failure is reported with this generic message in place of the
            // holder's own message.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the chosen mapper and the media type, not on inSpecs.
        final DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        /* intentionally left blank */
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        /* intentionally left blank */
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here. loadSettingsFrom falls back to defaults for missing keys instead.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        /* intentionally left blank */
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        /* intentionally left blank */
    }

    /**
     * A single constant used for both the accept header and the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
