/*
 * Runs one HTTP POST against the "/categories" path of the server URL taken from the incoming
 * config port, sending the stored JSON body. The response comes back as a table through the
 * selected response mapper. configure and execute both ask that same mapper for the table spec and
 * the data, both with the fixed "application/json" type, so the spec promised at configure time
 * matches the table produced. The incoming config port object is passed through unchanged as the
 * second output. Settings are held in a private settings instance that the framework fills through
 * loadValidatedSettingsFrom before configure or execute use it.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatecategory;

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

class CreateUpdateCategoryNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateUpdateCategoryNodeModel.class);

    private final CreateUpdateCategoryNodeSettings nodeSettings =
            new CreateUpdateCategoryNodeSettings();

    protected CreateUpdateCategoryNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Falls back to ConfigPortObjectSpec.DEFAULT only when the node has no input ports.
        // Otherwise it takes the server URL and interceptors from the spec of the first input.
        final ConfigPortObjectSpec configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        var path = "/categories";
        var serverUrl = configPortObjectSpec.getUrl();
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();
        var requestBody = RequestBody.create(new byte[0], null);
        // The body string is sent exactly as stored. Because the media type names no charset,
        // OkHttp encodes it as UTF-8.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the logging interceptor
        // is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(text -> LOGGER.debug(text));
        // BODY level logs headers and full bodies to the debug log, which is why the api-key
        // header is redacted next.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor it sees the request as sent over the wire, including headers
        // added by earlier interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        String method = "POST";
        requestBuilder.method(method, requestBody);
        // Uses the same type string that is later passed to the response mapper, so the content
        // asked for matches how it is parsed.
        requestBuilder.header("accept", getResponseType());

        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // isSuccessful covers codes 200 to 299. A 400 with body {"message":"x"} becomes the
        // IOException "Encountered HTTP status 400: {"message":"x"}", and the node fails.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the successful response and builds the output table in the execution
        // context.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array length follows the input port count, matching the specs returned by
        // configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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

    /**
     * The single response type used for the accept header, the table spec and the table itself.
     */
    private String getResponseType() {
        return "application/json";
    }
}
