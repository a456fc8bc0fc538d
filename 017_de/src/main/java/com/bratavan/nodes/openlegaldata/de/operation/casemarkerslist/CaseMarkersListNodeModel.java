/*
 * Runs a KNIME node that sends one GET request to the server's "/case_markers/" endpoint and turns
 * the response into a table. Query parameters come from CaseMarkersListNodeSettings. The server
 * URL and client interceptors come from a ConfigPortObjectSpec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure validates the settings
 * and takes the output spec from the selected response mapper, and execute passes the live
 * response to that same mapper. With an input port, the incoming object or spec is also passed
 * through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerslist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class CaseMarkersListNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseMarkersListNodeModel.class);

    private final CaseMarkersListNodeSettings nodeSettings = new CaseMarkersListNodeSettings();

    protected CaseMarkersListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports the built-in default configuration is used; otherwise the first
        // input's spec is cast, so that port must carry a ConfigPortObjectSpec.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/case_markers/";


        // HttpUrl.parse returns null when serverUrl plus path is not a well-formed http or https
        // URL, and newBuilder then throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A parameter is added only when its enabled flag is set. For example, limitEnabled with
        // limit 20 and every other flag off yields "<server>/case_markers/?limit=20".
        if (nodeSettings.belongsToEnabled()) {
            urlBuilder.addQueryParameter("belongs_to", String.valueOf(nodeSettings.belongsTo()));
        }

        if (nodeSettings.labelEnabled()) {
            urlBuilder.addQueryParameter("label", String.valueOf(nodeSettings.label()));
        }

        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }

        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }


        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET in Request.Builder.method, so the body stays
        // null.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors from the config spec are registered first. The logging interceptor comes
        // after them as a network interceptor, so it logs the request as actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // BODY level writes headers and bodies to the debug log, with the Authorization header
        // value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // set your desired log level
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The same media type is later given to the mapper, so the mapper parses the format the
        // server was asked to return.
        requestBuilder.header("accept", this.getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // For a non-2xx status, the body text is read and appended to the status code, e.g.
        // "Encountered HTTP status 404: <body>". The whole message is thrown as an IOException and
        // no table is produced.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String responseContent = response.body().string();
            if (responseContent != null && !responseContent.isEmpty()) {
                message += ": " + responseContent;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by resultFormat, the same lookup configure uses, so the produced
        // table matches the advertised spec.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the original reason is not
        // shown.
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec is computed from the mapper and response type alone, without contacting the
        // server.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked before loading, so any stored values are accepted; missing keys fall back
     * to defaults in loadSettingsFrom.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // NOOP
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // NOOP
    }

    private String getResponseType() {
        return this.nodeSettings.responseType();
    }

}
