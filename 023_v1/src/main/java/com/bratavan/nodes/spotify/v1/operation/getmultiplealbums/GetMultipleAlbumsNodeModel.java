/*
 * Runs one GET request against the albums endpoint and turns the JSON response into a KNIME table.
 * The server URL and any extra interceptors come from the config spec on input port 0. The ids and
 * the optional market setting become query parameters. configure checks the settings and predicts
 * the output spec from the selected response mapper, and execute sends the request and hands the
 * response to that mapper. The input config object is passed through unchanged so that downstream
 * nodes can reuse it.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultiplealbums;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

class GetMultipleAlbumsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMultipleAlbumsNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom. configure and execute read the user's choices only from
     * here.
     */
    private final GetMultipleAlbumsNodeSettings nodeSettings = new GetMultipleAlbumsNodeSettings();

    protected GetMultipleAlbumsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Without an input port, the built-in default spec supplies the server URL. Otherwise the
        // spec of the incoming config object is used.
        final ConfigPortObjectSpec configPortObjectSpec =
            getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : ((ConfigPortObjectSpec)inObjects[0].getSpec());

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/albums";
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, and
        // newBuilder would then throw NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The ids text is sent as one query parameter, encoded by HttpUrl. String.valueOf turns a
        // null value into the text "null", but configure has already rejected a null or empty
        // value.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        // With market enabled and set to DE, for example, the query becomes ids=…&market=DE. When
        // market is disabled, the parameter is left out entirely.
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // As a network interceptor it logs each request and response at BODY level, with headers
        // and bodies, through the node logger's debug channel.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // The body stays null because OkHttp rejects a request body on GET.
        requestBuilder.method("GET", requestBody);
        // The same media type is handed to the response mapper below, so the accept header and the
        // parsing agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. Any other status fails the node with a message
        // such as "Encountered HTTP status 404: " followed by the response body, if there is one.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }
        // The mapper chosen by the resultFormat setting both reads the response and builds the
        // table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The specific reason is replaced by a generic hint, so an unconfigured node only says
            // it needs configuring.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec depends only on the selected mapper and the fixed JSON type, so it is known
        // before any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // NOOP
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // NOOP
    }

    private String getResponseType() {
        return "application/json";
    }
}
