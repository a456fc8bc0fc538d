/*
 * Sends one HTTP GET that fetches a single monitor of a project and turns the response into a
 * KNIME table. configure validates the stored settings and takes the output spec from the chosen
 * response mapper. execute reads the server URL and interceptors from the config spec, fills the
 * three path placeholders, sends the request and hands the response to that same mapper. The
 * config input is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitorforaproject;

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
 * Retrieve a Monitor for a Project
 *
 */
class RetrieveAMonitorForAProjectNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAMonitorForAProjectNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom; both configure and execute read from it.
     */
    private final RetrieveAMonitorForAProjectNodeSettings nodeSettings = new RetrieveAMonitorForAProjectNodeSettings();

    protected RetrieveAMonitorForAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default config spec supplies the URL and interceptors;
        // otherwise the spec of the first input object is used.
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its path-encoded setting. String.valueOf turns a null
        // setting into the text "null" rather than throwing.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/monitors/{monitor_id_or_slug}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{monitor_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.monitorIdOrSlug())));

        // Server URL and path are joined with no separator added; the path already begins with a
        // slash.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();


        final HttpUrl url = urlBuilder.build();
        // GET carries no body, and OkHttp rejects a non-null body for GET, so this must stay null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec attaches its own interceptors before the logging one is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // As a network interceptor, this logs the request as sent, including headers added by
        // earlier interceptors, with full bodies at debug level. The Authorization header value is
        // redacted from that log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type drives this accept header and the mapper calls below.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as IOException and fail the
        // node.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. The error body is read in full and appended,
        // so a 404 with a body gives "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the resultFormat setting consumes the response and builds the
        // output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output arrays must match the factory's output ports in count and order.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }


    /**
     * Replaces the field-specific message from validateSettings with one generic message. The spec
     * comes from the selected mapper, so downstream nodes can see the columns before execution.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }


    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }


    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }


    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }


    /**
     * Stores the values as given; missing required values are reported later by configure.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed to JSON for both the request header and the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
