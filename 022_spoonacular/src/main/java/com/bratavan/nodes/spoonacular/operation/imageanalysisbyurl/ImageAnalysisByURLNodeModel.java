/*
 * Sends one GET request to the image analysis path of the server named by the incoming
 * configuration, with the configured image URL as a query parameter. The selected response mapper
 * turns the JSON response into a table. configure validates the settings and derives the output
 * table spec from that same mapper, so both phases agree on the columns. When an input port
 * exists, both phases forward the incoming configuration unchanged as a second output. Settings
 * reach nodeSettings through loadValidatedSettingsFrom, and both phases then read them from there.
 */
package com.bratavan.nodes.spoonacular.operation.imageanalysisbyurl;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of ImageAnalysisByURL. It sends the configured image URL to the
 * image analysis endpoint and returns the response as a table.
 */
class ImageAnalysisByURLNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ImageAnalysisByURLNodeModel.class);
    private final ImageAnalysisByURLNodeSettings nodeSettings = new ImageAnalysisByURLNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ImageAnalysisByURLNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default server configuration is used; otherwise the first input's
        // spec supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/food/images/analyze";
        // The path is appended directly to the server URL; addQueryParameter percent-encodes the
        // image URL, so an address containing & or ? stays a single parameter value.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("imageUrl", String.valueOf(nodeSettings.imageUrl()));
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are registered before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Body-level logging writes full requests and responses to the debug log, and the value of
        // the x-api-key header is hidden in that output.
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A GET carries no body, which is why requestBody stays null; OkHttp rejects a non-null
        // body for GET.
        requestBuilder.method("GET", requestBody);
           // The Accept header asks for the same type the mapper is given below, so the parsed
           // format matches what was requested.
           requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Any status outside 200–299 fails the node with an IOException carrying the status code
        // and, when present, the response body text, for example "Encountered HTTP status 401: "
        // followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
               message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order matches the factory: the table first, then the untouched input
        // configuration object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced by a generic one, so an unconfigured node shows a
        // single prompt rather than naming the missing field.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        final DataTableSpec responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to validate here.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to reset here.
    }

    /**
     * Fixed to JSON; used for both the Accept header and the mapper's spec and table calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
