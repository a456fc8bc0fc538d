/*
 * Sends one HTTP DELETE for a service account of a project and returns the response as a table.
 * execute takes the connection configuration from the first input port, or uses
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. It fills the encoded ids into the
 * path, builds an OkHttp client with the configuration's interceptors plus debug logging, and
 * sends the request synchronously. A non-2xx status becomes an IOException. A successful response
 * is handed to the selected ResponseMapper. configure checks the settings and predicts the same
 * output layout: the response table, plus the unchanged configuration port when one is connected.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectserviceaccount;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class DeleteProjectServiceAccountNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteProjectServiceAccountNodeModel.class);

    private final DeleteProjectServiceAccountNodeSettings nodeSettings =
            new DeleteProjectServiceAccountNodeSettings();

    protected DeleteProjectServiceAccountNodeModel(final PortType[] inPorts, final PortType[] outPorts) {

        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {

        final var configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/organization/projects/{project_id}/service_accounts/{service_account_id}";

        // Both ids are percent-encoded before substitution, so characters like "/" cannot change
        // the path structure. With ids "p1" and "sa2" the path becomes
        // "/organization/projects/p1/service_accounts/sa2". configure has already rejected null or
        // empty ids.
        path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
        path = path.replace("{service_account_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.serviceAccountId())));

        // The server URL is joined to the path by plain string concatenation, so the configured
        // URL decides the exact prefix.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        // The DELETE is sent without a body; OkHttp's Request.Builder.method accepts a null body
        // for DELETE.
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // The logger is added as a network interceptor, so it records the request as sent on the
        // wire, after application-level interceptors have run. Level BODY writes full request and
        // response bodies to the debug log.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        // The same content type goes into the accept header and into the mapper below, so the
        // format asked for and the format parsed always match.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        final var response = call.execute();
        // isSuccessful covers codes 200 to 299. For example, a 404 with body "{...}" gives
        // "Encountered HTTP status 404: {...}", and an empty body gives just "Encountered HTTP
        // status 404".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output array must match the node's ports. With no input there is only the table;
        // otherwise the input configuration object is passed through second, in the same order
        // configure reports.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // The specific validation message is replaced with a generic prompt, so an unconfigured
        // node asks to be configured instead of naming one field.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the mapper and the content type alone, so downstream nodes see the
        // output columns before anything is sent.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }

    /**
     * One fixed content type is used for both the accept header and response mapping.
     */
    private String getResponseType() {

        return "application/json";
    }
}
