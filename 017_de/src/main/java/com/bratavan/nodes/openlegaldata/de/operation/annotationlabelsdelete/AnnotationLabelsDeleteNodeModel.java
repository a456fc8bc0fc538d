/*
 * Runs a node that sends an HTTP DELETE for one item, chosen by the id setting. The base URL and
 * client interceptors come from an optional configuration input port or from a default. A
 * non-success status becomes an IOException carrying the status and body, and a success response
 * is turned into a table by the selected response mapper. configure derives the output spec from
 * that same mapper, and when a configuration port exists its object or spec is passed through
 * unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsdelete;

import com.bratavan.nodes.openlegaldata.de.Utils;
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

class AnnotationLabelsDeleteNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AnnotationLabelsDeleteNodeModel.class);

    private final AnnotationLabelsDeleteNodeSettings nodeSettings = new AnnotationLabelsDeleteNodeSettings();

    protected AnnotationLabelsDeleteNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port the default configuration is used; otherwise the first input's spec
        // must be a ConfigPortObjectSpec, or the cast fails.
        final ConfigPortObjectSpec configPortObjectSpec =
                (getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec());
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/annotation_labels/{id}/";
        // The id is encoded before substitution; id 42 gives the path /annotation_labels/42/,
        // which is appended directly to the server URL string.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // The DELETE is sent without a body; OkHttp accepts a null body for this method.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration adds its interceptors to this builder before the client is built, so
        // they apply to this call.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LOGGER.debug(message));
        // BODY level logs headers and full bodies at debug level, with the Authorization header
        // value redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers. The progress texts above are only status messages and
        // do not track the transfer.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. For example, a 404 with body {"detail":"x"}
        // yields "Encountered HTTP status 404: {"detail":"x"}", and an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // Passes the same empty response type that configure uses, so the produced table matches
        // the announced spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output ports mirror the input ports: the configuration object is handed on as a second
        // output.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The original validation message is replaced by a generic request to configure the
            // node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Building the spec from the mapper lets downstream nodes see the columns before
        // execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so loadValidatedSettingsFrom accepts any settings and relies on the
     * defaults applied for missing keys.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do
    }

    /**
     * This operation has no response-type setting, so an empty string is passed to the mapper in
     * both configure and execute.
     */
    private String getResponseType() {
        return "";
    }
}
