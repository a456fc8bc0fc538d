/*
 * Sends one GET request that lists a monitor's check-ins for a project and turns the response into
 * a table. configure validates the settings and derives the output spec from the selected response
 * mapper. execute takes the server URL from the incoming configuration port's spec, fills the
 * three identifiers into the endpoint path, sends the request with an OkHttp client and hands the
 * response to the same mapper. Both steps use getResponseType, so spec and table are built for the
 * same media type, and the configuration port object is passed through as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitorbyproject;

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

/**
 * This is the model implementation of RetrieveCheckInsForAMonitorByProject.
 *
 * <p>List a Monitor's Check-Ins by Project</p>
 *
 */
@SuppressWarnings({"restriction", "javadoc"})
class RetrieveCheckInsForAMonitorByProjectNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveCheckInsForAMonitorByProjectNodeModel.class);

    // Filled by loadValidatedSettingsFrom; missing values surface only when configure calls the
    // settings' own validation.
    private final RetrieveCheckInsForAMonitorByProjectNodeSettings nodeSettings = new RetrieveCheckInsForAMonitorByProjectNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected RetrieveCheckInsForAMonitorByProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration spec is used and only the table is
        // returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        // constructing service URL based on server URL
        final String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by the encoded setting; String.valueOf turns a null setting
        // into the text "null" instead of throwing. For example, with organization acme, project
        // web and monitor nightly, and if encoding leaves plain letters unchanged, the path
        // becomes /api/0/projects/acme/web/monitors/nightly/checkins/.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/monitors/{monitor_id_or_slug}/checkins/";
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{monitor_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));
        // The server URL is prefixed as given, so a server URL ending in a slash would produce a
        // doubled slash before api.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();

        // GET request without body
        RequestBody requestBody = null;

        // create client
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level through the node logger, with the
        // Authorization header value redacted so it does not appear in the log.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // build request
        requestBuilder.method("GET", requestBody);

        // adding HTTP header for responses
        final var responseType = getResponseType();
        requestBuilder.header("accept", responseType);
        final var request = requestBuilder.build();

        // making the actual HTTP call
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a non-2xx status becomes an IOException carrying the
        // code and body, for example "Encountered HTTP status 404: " followed by the body text,
        // which fails the node.
        final var response = call.execute();
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is resolved again from the stored format, so it is the same one configure
        // used for the output spec.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, responseType);
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e) {
            // Replaces the specific message, such as which field is empty, with a general request
            // to configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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

    // Accepts any settings; the real checks happen when configure runs.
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

    // Fixed to JSON; used for the accept header, the output spec and the mapping of the response.
    private String getResponseType() {
        return "application/json";
    }
}
