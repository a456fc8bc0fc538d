/*
 * Sends one POST to the remove-credits endpoint for the configured child and turns the response
 * into a KNIME table. configure validates the settings and predicts the output specs. execute
 * takes the base URL and interceptors from the incoming config spec. It then builds an OkHttp
 * client with debug logging, sends the JSON body, and fails the node on a non-success status. The
 * config port object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.removecredits;

import com.bratavan.nodes.brevo.v3.Utils;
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

class RemoveCreditsNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(RemoveCreditsNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; both configure and execute read from it.
     */
    private final RemoveCreditsNodeSettings nodeSettings = new RemoveCreditsNodeSettings();

    protected RemoveCreditsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // prepare request inputs
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The factory declares one input, so the upstream config spec normally supplies the
            // server URL and interceptors.
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/reseller/children/{childIdentifier}/credits/remove";
        // The placeholder is replaced with the encoded identifier. For identifier 42, the path
        // becomes "/reseller/children/42/credits/remove", which is appended to the base URL.
        path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.childIdentifier())));
        // HttpUrl.parse returns null when the joined string is not a valid http or https URL, so a
        // malformed base URL fails at this point.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // prepare request
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // At BODY level the full request and response, headers and bodies, go to the debug log.
        // Redacting "api-key" keeps that header's value out of the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        // The accept header uses the same type that is later passed to the mapper, so the mapper
        // parses the format that was requested.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // perform request
        exec.setProgress("Receiving response");
        // A synchronous call that blocks until the response arrives; network failures propagate as
        // IOException and fail the node.
        Response response = call.execute();

        // check response
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by the stored result format identifier, as in configure.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The output order matches the factory's ports: table first, then the unchanged config
        // port object.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The detailed validation reason is replaced with a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Producing the spec here lets downstream nodes configure before this node has run.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; the real checks happen in configure and in the dialog.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to validate
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * The single source of the media type used for the accept header, the output spec and the
     * table mapping.
     */
    private String getResponseType() {
        return "application/json";
    }

}
