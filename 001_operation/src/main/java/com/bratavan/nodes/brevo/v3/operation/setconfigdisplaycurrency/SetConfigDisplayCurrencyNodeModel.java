/*
 * Sends one HTTP POST with the configured JSON body to the /ecommerce/config/displayCurrency path
 * under the server URL from the incoming config spec. The selected response mapper then turns the
 * reply into a table. configure validates the settings and predicts the output spec, using the
 * same mapper and accept type as execute. The framework fills the shared nodeSettings through
 * loadValidatedSettingsFrom, and saveSettingsTo writes it back. The incoming config object goes
 * out unchanged as the second output, so later nodes can reuse it.
 */
package com.bratavan.nodes.brevo.v3.operation.setconfigdisplaycurrency;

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
 * This is the model implementation of SetConfigDisplayCurrency.
 * Set the display currency
 *
 */
class SetConfigDisplayCurrencyNodeModel extends NodeModel {
    /**
     * Receives the HTTP wire log at debug level from the logging interceptor built in execute.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(SetConfigDisplayCurrencyNodeModel.class);

    private final SetConfigDisplayCurrencyNodeSettings nodeSettings = new SetConfigDisplayCurrencyNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected SetConfigDisplayCurrencyNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the code falls back to ConfigPortObjectSpec.DEFAULT and returns only
        // the table. The factory creates one input port, so the else branch applies there.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/ecommerce/config/displayCurrency";
        // The path is joined to the server URL as plain text. OkHttp's HttpUrl.parse returns null
        // for a string it cannot parse, and newBuilder then throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The request body is the settings' body text, sent with the application/json media type.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first. The logging interceptor is added as a
        // network interceptor, so it logs the request as finally sent. Level BODY logs headers and
        // bodies, and redactHeader hides the api-key header's value in that log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");


        requestBuilder.method("POST", requestBody);
        // The accept header uses getResponseType, the same value later passed to the mapper, so
        // the requested format and the parsing agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // For a non-2xx status, the response body is read in full and added to the message, as in
        // "Encountered HTTP status 400: " followed by the body. Throwing IOException fails the
        // node's execution.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper is looked up by the stored identifier. getResponseMapper throws if that
        // identifier matches none of MAPPERS.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // Passes the input port object on as is, matching the factory's second output port.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic prompt, so an unconfigured node
            // shows that message instead of the detail.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                "Missing configuration – please configure the node.");
        }


        // The spec comes from the same mapper and response type that execute uses, so the spec
        // predicted before execution matches the table it produces.
        DataTableSpec responseSpec =  nodeSettings.getResponseMapper().getSpec(getResponseType());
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
        // Loads into the same nodeSettings instance that configure and execute read.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }


    /**
     * One fixed media type, used both as the accept header and as the mapper's response type.
     */
    private String getResponseType() {
        return "application/json";
    }
}
