/*
 * Sends an HTTP DELETE for one release file and turns the reply into a table. configure checks
 * that the settings are complete and publishes the output specs. execute takes the server URL and
 * interceptors from the incoming config spec, fills the path template, sends the request through
 * OkHttp and hands the response to the selected ResponseMapper. One settings object is shared by
 * configure, execute and the settings load and save methods, and nothing is stored as internal
 * state on disk.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationreleasesfile;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class DeleteAnOrganizationReleasesFileNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(DeleteAnOrganizationReleasesFileNodeModel.class);

    private final DeleteAnOrganizationReleasesFileNodeSettings nodeSettings;

    protected DeleteAnOrganizationReleasesFileNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new DeleteAnOrganizationReleasesFileNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Prepare connection
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config spec is used; otherwise the first input's spec
        // supplies the server URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/files/{file_id}/";
        // Each placeholder is replaced by its value after Utils.encodeUrlPathComponent; for
        // example slug acme, version 1.0 and file id 42 give
        // /api/0/organizations/acme/releases/1.0/files/42/ if encoding leaves them as they are.
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{version}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
        path = path.replace("{file_id}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));
        // The server URL and path are joined by plain concatenation, so a trailing slash on the
        // URL gives a double slash; HttpUrl.parse returns null for text that is not an absolute
        // http or https URL, and newBuilder then throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // Query Parameters
        // No Query Parameters
        // Build request
        RequestBody requestBody = null;
        // A new client is built on each execution, with the config spec's interceptors added
        // before the logging one.
        OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs request and response headers and bodies at debug level, with the Authorization
        // header value hidden in the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Send request and compute response
        exec.setProgress("Sending request");
        // DELETE is sent with a null body, which OkHttp permits for this method.
        requestBuilder.method("DELETE", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers or the call fails with an IOException.
        Response response = call.execute();
        // Any status outside 200–299 fails the node with an IOException that carries the code and
        // any non-empty body; for example a 404 with body {"detail":"Not found"} gives Encountered
        // HTTP status 404: {"detail":"Not found"}.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());
        // The outputs match the specs from configure: the table alone without an input port,
        // otherwise the table followed by the unchanged input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Any validation failure is replaced by one generic message, so the specific field is not
     * named here; the dialog's save reports it. The spec comes from the selected mapper with the
     * same response type that execute uses.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; completeness is checked only in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The same empty response type is passed to the mapper in configure and execute, so the spec
     * and the table are built alike.
     */
    private String getResponseType() {
        return "";
    }
}
