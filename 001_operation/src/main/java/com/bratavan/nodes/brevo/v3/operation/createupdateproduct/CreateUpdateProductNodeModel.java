/*
 * Sends the configured JSON body as a POST to "/products" under the server URL from the incoming
 * config spec, and converts the response into a table. configure validates the settings and
 * derives the output specs from the selected response mapper. execute builds an OkHttp client with
 * the config spec's interceptors plus a debug logging interceptor, sends the request
 * synchronously, fails with IOException on a non-success status, and otherwise maps the response.
 * Settings reach both methods through the shared nodeSettings field, which
 * loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdateproduct;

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
 * This is the model implementation of CreateUpdateProduct.
 */
class CreateUpdateProductNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateUpdateProductNodeModel.class);

    /**
     * Holds the class defaults until loadValidatedSettingsFrom copies the user's values in.
     */
    private final CreateUpdateProductNodeSettings nodeSettings = new CreateUpdateProductNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CreateUpdateProductNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec is used; otherwise the spec of the first input
        // object supplies URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/products";

        // Plain string concatenation: a base ending in "/v3" becomes ".../v3/products". If the
        // joined text is not an http or https URL, parse returns null and newBuilder throws
        // NullPointerException.
        final HttpUrl.Builder urlBuilder =
                HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The stored body text is sent exactly as written, labelled application/json; it is not
        // checked for valid JSON here.
        requestBody = RequestBody.create(
            nodeSettings.body(),
            MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its own interceptors on the builder before the logging one is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Registered as a network interceptor, so it logs the request after application
        // interceptors have changed it. At BODY level it logs full headers and bodies at debug
        // level, with the api-key header value hidden.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Uses the same content type that is later passed to the mapper, so the requested format
        // and the parsed format agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A blocking call on the execution thread; the two progress messages only mark the stage
        // and report no percentage.
        final Response response = call.execute();

        // isSuccessful means a 2xx status. Otherwise the message carries the status and any body
        // text, e.g. "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by the stored result-format identifier.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output count follows the port count; when there is an input, the config object is
        // passed through unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by one generic message prompting the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException x) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper used in execute, so downstream nodes see the columns
        // before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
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
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * One fixed content type serves both the accept header and response mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
}
