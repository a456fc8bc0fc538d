/*
 * Sends one POST request with the configured JSON body to the payments/requests path of the server
 * named by the incoming configuration. It turns the response into a table through the chosen
 * response mapper. configure checks the settings and asks the same mapper for the output spec, so
 * the table layout is known before execution. execute builds an OkHttp client, lets the
 * configuration add its interceptors, logs traffic at debug level and fails on an unsuccessful
 * status. The incoming configuration object is passed on unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.createpaymentrequest;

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

class CreatePaymentRequestNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreatePaymentRequestNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute read the body and result format
     * from it.
     */
    private final CreatePaymentRequestNodeSettings nodeSettings = new CreatePaymentRequestNodeSettings();

    protected CreatePaymentRequestNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default configuration is used. Otherwise the URL and
        // interceptors come from the spec of the first input object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        var path = "/payments/requests";
        // The path is appended to the base URL as plain text, so a base ending in /v3 becomes one
        // ending in /v3/payments/requests. HttpUrl.parse returns null for text it cannot parse,
        // and newBuilder then throws a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        
                
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body string is sent with the application/json media type. The text is not parsed
        // here, so whatever the editor held reaches the server as is.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are registered before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // Level BODY logs headers and bodies of both request and response, with the api-key header
        // value replaced in the log output. As a network interceptor it sees the request as it
        // goes out, after application interceptors have run.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
// The accept header asks for JSON, the same type later handed to the mapper when building the
// table.
requestBuilder.header("accept", getResponseType());

        var request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // A blocking call on the executing thread; connection failures surface here as
        // IOException.
        Response response = call.execute();
        // isSuccessful holds only for status codes 200 to 299. Any other code, for example 400,
        // becomes an IOException reading "Encountered HTTP status 400", followed by ": " and the
        // response text when that text is not empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the successful response. Its table has to fit the spec that configure
        // obtained for the same response type.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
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
            // The specific validation message is replaced with a generic request to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }

}
