/*
 * Sends one GET request to an extract-news-links endpoint and turns the reply into a table. The
 * server base URL and extra client interceptors come from the config port's spec, and the query
 * parameters come from the node's settings, which loadValidatedSettingsFrom fills. configure
 * checks the settings and predicts the output spec from the chosen mapper. execute sends the
 * request, rejects non-2xx replies and hands the response to that same mapper, so both phases
 * agree on the table layout. The incoming config object is forwarded unchanged alongside the
 * table.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnewslinks;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObjectSpec;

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

class ExtractNewsLinksNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ExtractNewsLinksNodeModel.class);

    private final ExtractNewsLinksNodeSettings nodeSettings = new ExtractNewsLinksNodeSettings();

    protected ExtractNewsLinksNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(
            final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port, the built-in DEFAULT spec supplies the server URL; otherwise the
        // first input's spec is cast to ConfigPortObjectSpec, and any other spec type raises
        // ClassCastException.
        ConfigPortObjectSpec configPortObjectSpec = null;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/extract-news-links";

        // HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
        // newBuilder then throws NullPointerException. addQueryParameter percent-encodes the
        // values, and the flag is sent as the text "true" or "false".
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("url", String.valueOf(nodeSettings.url()));
        urlBuilder.addQueryParameter("analyze", String.valueOf(nodeSettings.analyze()));

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response headers and bodies at debug level, and masks the value of
        // any "api-key" query parameter in those log lines.
        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactQueryParams("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET is paired with a null body because OkHttp rejects a GET that carries one.
        requestBuilder.method("GET", requestBody);
        String responseType = getResponseType();
        // The accept header and the mapper both get the same fixed type from getResponseType.
        requestBuilder.header("accept", responseType);
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        Response response = call.execute();
        // isSuccessful covers codes 200 to 299; anything else becomes an IOException such as
        // "Encountered HTTP status 404: " followed by the body text when the body is not empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, responseType);
        // The number of outputs follows the number of inputs: no input gives only the table, and
        // one input gives the table plus the same config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(
            PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Replaces the specific validation message with a general prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The model keeps no state between runs other than its settings, so nothing is loaded or saved
     * here.
     */
    @Override
    protected void loadInternals(
            final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(
            final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; the presence checks run later in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
