/*
 * Performs the issue deletion. It builds a URL from the server base in the configuration input
 * plus two path parameters from the settings, sends an HTTP DELETE with no body through OkHttp,
 * and converts the response into a table using the selected mapper. configure validates the
 * settings and derives the output specs from the same mapper that execute later uses. In both
 * methods the input configuration is passed through unchanged as a second output. A single
 * settings field, filled by loadValidatedSettingsFrom, is shared by configure and execute.
 */
package com.bratavan.nodes.sentry.v0.operation.removeanissue;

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
 * This is the model implementation of the "Remove an Issue" node, which sends
 * a DELETE request for an issue.
 */
class RemoveAnIssueNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(RemoveAnIssueNodeModel.class);

    private final RemoveAnIssueNodeSettings nodeSettings = new RemoveAnIssueNodeSettings();

    /**
     * Creates the model with the given input and output port types.
     *
     * @param inPorts The port types of the input ports.
     * @param outPorts The port types of the output ports.
     */
    protected RemoveAnIssueNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @SuppressWarnings("resource")
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Get URL from port
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration spec supplies the server URL; otherwise it
        // comes from the spec of the first input object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/";
        // Each placeholder is replaced with the path-encoded value; String.valueOf turns a null
        // value into the text "null" instead of throwing.
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{issue_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueId())));
        // If the server URL plus the path is not a valid http or https URL, HttpUrl.parse returns
        // null and newBuilder then fails with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // no request body defined
        final RequestBody requestBody;
        requestBody = null;
        // Setup OkHttp client and request
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the configuration add its own interceptors to the client before it is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs headers and full bodies of requests and responses at debug level through the node
        // logger. As a network interceptor it sees requests as they go onto the wire.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp accepts a null body for DELETE.
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();

        // Execute request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network IOException propagates and fails the node.
        final Response response = call.execute();
        // Get response into port object
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Uses the same mapper as configure, so the produced table matches the spec announced
        // before execution.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // The number of outputs follows the number of inputs, mirroring configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * Any validation failure is replaced with a generic prompt to configure the node; the specific
     * message is not passed on.
     */
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads values without further checks; missing keys take the defaults, and problems
        // surface later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "";
    }

}
