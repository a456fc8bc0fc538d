/*
 * Sends one GET request to the sub-account groups path on the server named by the incoming config,
 * and turns the JSON reply into a table. configure validates the settings and predicts the output
 * spec from the chosen response mapper, without contacting the server. execute builds the URL and
 * an HTTP client that carries the config's interceptors plus a body-level debug logger. It sends
 * the call synchronously, fails on any non-2xx status, and maps the body with the same mapper, so
 * the table matches the spec from configure. The config input is handed through unchanged as the
 * second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getsubaccountgroups;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class GetSubAccountGroupsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSubAccountGroupsNodeModel.class);

    /**
     * Holds only the result format, which selects the response mapper that both configure and
     * execute use.
     */
    private final GetSubAccountGroupsNodeSettings nodeSettings = new GetSubAccountGroupsNodeSettings();


    protected GetSubAccountGroupsNodeModel(final PortType[] inPorts,
                         final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // get connection config
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used and only the table is returned;
        // otherwise index 0 is cast to the config spec, so a different port type there fails with
        // ClassCastException.
        if (getNrInPorts() == 0) {
            // use default config port object in case the optional config port is skipped
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // create request URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/corporate/groups";
        // The path is joined as plain text, so a server URL ending in "/" yields a double slash;
        // if HttpUrl.parse cannot parse the result it returns null, and newBuilder then throws
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // create body
        RequestBody requestBody = null;

        // configure http client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added first. Logging is registered as a network
        // interceptor, which OkHttp runs closest to the wire, so the log shows the request as it
        // is actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level headers and full bodies are logged, so the api-key header value is
        // replaced in the log output.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // create request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so requestBody must stay null here.
        requestBuilder.method("GET", requestBody);

        // we only accept a specific response type defined by node
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        // make request and handle response
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as IOException and fail
        // the node.
        Response response = call.execute();
        // isSuccessful covers codes 200 to 299. For any other code the body text is appended, so a
        // 404 with body text B produces "Encountered HTTP status 404: B", while an empty body
        // gives just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // convert response to outgoing table
        BufferedDataTable responseTable;
        // The mapper is resolved from the stored format on each call, so the table follows the
        // same mapper whose spec configure returned.
        responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches configure: the table first, then the untouched config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{
                    responseTable
            };
        } else {
            return new PortObject[]{
                    responseTable,
                    inObjects[0]
            };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Replaces the specific message from the settings with a generic prompt to configure
            // the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // create response spec
        DataTableSpec responseSpec;
        // The spec depends only on the mapper and the fixed JSON type, so it is known before
        // execution.
        responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{
                    responseSpec,
                    inSpecs[0]
            };
        }
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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

    /**
     * One value feeds both the accept header and the mapper, which keeps what is requested and
     * what is parsed consistent.
     */
    private String getResponseType() {
        return "application/json";
    }

}
