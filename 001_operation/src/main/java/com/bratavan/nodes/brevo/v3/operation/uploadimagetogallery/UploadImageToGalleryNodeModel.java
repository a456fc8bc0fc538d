/*
 * Runs the upload node: it posts the JSON body held in the settings to the server's
 * /emailCampaigns/images path and turns the response into a data table. The server URL and any
 * extra interceptors come from the ConfigPortObjectSpec on the input port, or from
 * ConfigPortObjectSpec.DEFAULT when there is no input port. configure and execute read the same
 * settings object, which loadValidatedSettingsFrom fills. Both ask the chosen ResponseMapper for a
 * spec or a table, using the fixed JSON response type. The input config object is passed on
 * unchanged as the second output, so later nodes can reuse the connection setup.
 */
package com.bratavan.nodes.brevo.v3.operation.uploadimagetogallery;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is an example implementation of the node model of the "UploadImageToGalleryNode" node.
 *
 */
class UploadImageToGalleryNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UploadImageToGalleryNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; until settings are
     * loaded it holds the defaults from the settings class.
     */
    private final UploadImageToGalleryNodeSettings nodeSettings = new UploadImageToGalleryNodeSettings();

    /**
     * Constructor for the node model.
     * @param outPorts
     * @param inPorts
     */
    protected UploadImageToGalleryNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * Without an input port the default config spec is used, otherwise the ConfigPortObjectSpec of the
     * predecessor node.
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/emailCampaigns/images";
        // The path is joined as a plain string, so a server URL ending in /v3 gives a request URL
        // ending in /v3/emailCampaigns/images.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        {
            // The stored body text is sent as it is, with content type application/json; nothing
            // here parses it or checks it against a schema.
            requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        }

        final OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        // The config spec attaches its own interceptors to the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor.Logger delegate = message -> LOGGER.debug(message);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(delegate);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Level BODY logs headers and full bodies at debug level; the value of the api-key header
        // is replaced in those log lines, so the key does not appear in the log.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header asks for the same type that is later passed to the response mapper, so
        // the mapper reads the format the server was asked to send.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 2xx fails the node with an IOException that carries the status code
        // and, when present, the response body text, for example "Encountered HTTP status 400: "
        // followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The number of outputs follows the number of inputs: with no input port only the table is
        // returned; otherwise the unchanged input config object follows it.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * Without an input port only the response spec is returned, otherwise the input spec is passed through as
     * well.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced by a general prompt, so an unconfigured
            // node shows one hint instead of the detail about the field.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the selected mapper without contacting the server, so downstream
        // nodes can be configured before this node runs.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper()
                .getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here; the settings are loaded as they are, and problems show up when
     * configure calls validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
    /**
     * The one source of the media type used for the accept header, the mapper spec and the mapper
     * table, which keeps all three the same.
     */
    private String getResponseType() {
        return "application/json";
    }

}
