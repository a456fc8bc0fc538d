/*
 * Sends one HTTP GET that fetches an annotation label by id and turns the response into a KNIME
 * table. configure checks the settings and asks the chosen response mapper for the output spec.
 * execute reads the server URL and request interceptors from the optional config input port,
 * builds the URL from the id and sends the request with an Accept header taken from the response
 * type. It then hands a successful response to the same mapper. When the node has an input port,
 * its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsread;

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

class AnnotationLabelsReadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AnnotationLabelsReadNodeModel.class);

    private final AnnotationLabelsReadNodeSettings nodeSettings = new AnnotationLabelsReadNodeSettings();

    protected AnnotationLabelsReadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default configuration supplies the URL and
        // interceptors. Otherwise the spec of the first input object is cast to a
        // ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/annotation_labels/{id}/";
        // The id is path-encoded before substitution; for example, id 42 yields serverUrl +
        // "/annotation_labels/42/".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody body = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Registered as a network interceptor after the config interceptors. It logs request and
        // response bodies at debug level, with the Authorization header value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // The GET goes out with a null body.
        requestBuilder.method("GET", body);
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();
        // Any status outside 200–299 fails the node. The response body text, when non-empty, is
        // appended, giving for example "Encountered HTTP status 404: " followed by that text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same response type used for the Accept header is passed to the mapper.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
        	nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
        	// Any validation message is replaced with a generic prompt to configure the node.
        	throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // execute later uses this same mapper and response type to build the table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no state beyond its settings, so loading and saving internals and reset do
     * nothing.
     */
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

    /**
     * Nothing is checked here; the settings' own validateSettings runs in configure instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return nodeSettings.responseType();
    }

}
