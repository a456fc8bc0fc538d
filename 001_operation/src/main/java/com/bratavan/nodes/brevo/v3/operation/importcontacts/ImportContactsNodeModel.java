/*
 * Sends the stored JSON body as a POST to the server URL plus "/contacts/import" and turns the
 * reply into a KNIME table. execute takes the URL and client interceptors from the incoming config
 * port spec, or from a default spec when there is no input port, builds an OkHttp client with
 * debug logging, and fails with an IOException on a non-success status. configure validates the
 * settings and derives the output spec from the same response mapper. Both methods pass the input
 * config through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.importcontacts;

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

class ImportContactsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ImportContactsNodeModel.class);

    private final ImportContactsNodeSettings nodeSettings;

    protected ImportContactsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new ImportContactsNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports, DEFAULT supplies the URL and interceptors; the factory in this
        // package creates the model with one input, so there the else branch runs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/contacts/import";
        // HttpUrl.parse returns null for a string that is not a well-formed http or https URL, so
        // a server URL that doesn't parse ends execution here with a NullPointerException from
        // newBuilder().
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        /**************************** URL *********************************/

        // set up URL
        HttpUrl url = urlBuilder.build();

        /**************************** Body *********************************/

        RequestBody requestBody;

        // generate empty body to be changed later
        requestBody = RequestBody.create(new byte[0], null);

        // The body text goes out exactly as stored in the settings, labelled application/json,
        // without being parsed first.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        /**************************** Client *********************************/

        // set up client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config spec decides which interceptors this client gets; it is called on the builder
        // before build(), so they become part of the client.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // set up a logging interceptor that writes to the log file
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and full request and response bodies at debug level, so the
        // submitted body reaches the log; redactHeader hides only the value of the api-key header.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder

                .build();

        /**************************** Request *********************************/

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // update progress
        exec.setProgress("Sending request");

        // OkHttp rejects a POST without a body, so requestBody must be set before this call.
        requestBuilder.method("POST", requestBody);

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // update progress
        exec.setProgress("Receiving response");

        /**************************** Response *********************************/

        Response response = call.execute();

        // Any status outside 200 to 299 becomes an IOException carrying the status and, when
        // present, the response text, e.g. "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // process response to table
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        /**************************** Process Response *********************************/

        if (getNrInPorts() == 0) {
            // The output count follows the input count: without an input port only the table is
            // returned, and with one the config object is passed on unchanged as the second
            // output.
            return new PortObject[] {
                    //
                    responseTable //
            };
        }

        return new PortObject[] {
                //
                responseTable, //
                inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced with a general prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                    //
                    responseSpec, //
            };
        }

        return new PortObjectSpec[] { //
                responseSpec, //
                inSpecs[0] };
    }

    /**
     * No internal files are read or written; the node keeps nothing beyond its settings.
     */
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

    /**
     * Incoming settings are accepted without checks here; they are only checked when configure
     * calls nodeSettings.validateSettings.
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

    /**
     * configure and execute both take this empty string as the response type.
     */
    private String getResponseType() {
        return "";
    }
}
