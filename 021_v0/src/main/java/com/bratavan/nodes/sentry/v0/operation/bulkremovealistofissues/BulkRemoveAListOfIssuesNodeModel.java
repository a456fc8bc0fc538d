/*
 * Sends one HTTP DELETE to a project's issues endpoint and turns the response into a table. The
 * server address and client interceptors come from the incoming configuration port's spec. The
 * organization and project values are encoded into the path, and the optional Id becomes a query
 * parameter. configure validates the same settings and asks the selected response mapper for the
 * output spec, while execute asks that mapper for the table; both pass the same response type, so
 * spec and table agree. The configuration port object is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkremovealistofissues;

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

class BulkRemoveAListOfIssuesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkRemoveAListOfIssuesNodeModel.class);

    /**
     * Filled only by loadValidatedSettingsFrom; validateSettings accepts anything, so the real
     * checks happen in configure.
     */
    private final BulkRemoveAListOfIssuesNodeSettings nodeSettings = new BulkRemoveAListOfIssuesNodeSettings();

    protected BulkRemoveAListOfIssuesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration spec supplies the URL and interceptors;
        // the factory's layout has one port, so the spec is normally read from the incoming
        // object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/issues/";
        // Each placeholder is replaced by the encoded setting; String.valueOf would turn a null
        // into the text null, but configure rejects null values before execution.
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The id parameter is sent only when enabled; for example, Id 42 enabled gives
        // .../issues/?id=42, while disabled sends no query at all.
        if (nodeSettings.idEnabled()) {
            urlBuilder.addQueryParameter("id", String.valueOf(nodeSettings.id()));
        }
        HttpUrl url = urlBuilder.build();

        // Create client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added first as application interceptors. The
        // logging interceptor is a network interceptor, so it sees the headers they add, with
        // Authorization masked in the debug log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // Create request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // The DELETE carries no body.
        RequestBody requestBody = null;
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        Request request = requestBuilder.build();

        // Send request
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the server answers; a network failure throws IOException out of execute.
        Response response = call.execute();

        // Any status outside 200–299 fails the node, and the body text is appended when present;
        // for example, a 404 with body X gives "Encountered HTTP status 404: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper consumes the successful response and receives the same response type as in
        // configure, so the table matches the announced spec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Every validation failure, whichever field caused it, surfaces here as one generic
            // prompt; the specific message appears only when saving from the dialog.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        // The configuration spec passes through as the second output spec, matching the object
        // execute passes through.
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Shared by configure and execute so both ask the mapper for the same response type.
     */
    private String getResponseType() {
        return "";
    }

}
