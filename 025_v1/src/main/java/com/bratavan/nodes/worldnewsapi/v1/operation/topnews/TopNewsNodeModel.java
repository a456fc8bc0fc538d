/*
 * Runs the top-news request: execute builds a GET URL from the server address in the incoming
 * configuration spec plus the query options in TopNewsNodeSettings, sends it with OkHttp and turns
 * the JSON reply into a table through the chosen ResponseMapper. configure validates the settings
 * first and takes the output table spec from the same mapper, so both methods depend on settings
 * loaded through loadValidatedSettingsFrom. With an input port, the configuration object is passed
 * on unchanged as the second output. A reply without a success status becomes an IOException
 * carrying the status code and body.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.topnews;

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

class TopNewsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TopNewsNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the model's
     * only state, so reset and the internals methods have nothing to do.
     */
    private final TopNewsNodeSettings nodeSettings = new TopNewsNodeSettings();

    protected TopNewsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port ConfigPortObjectSpec.DEFAULT supplies the server address;
        // otherwise the first input's spec does, and the cast assumes that port carries a
        // configuration spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/top-news";

        // Create request
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // source-country and language are always sent; String.valueOf would turn null into the
        // text null, but configure's validation rejects null for both.
        urlBuilder.addQueryParameter("source-country", String.valueOf(nodeSettings.sourceCountry()));
        urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        // Optional parameters are added only when their enable flag is set: with dateEnabled false
        // the URL carries no date even if one is stored.
        if (nodeSettings.dateEnabled()) {
            urlBuilder.addQueryParameter("date", String.valueOf(nodeSettings.date()));
        }
        if (nodeSettings.headlinesOnlyEnabled()) {
            // Sends the literal text true or false taken from the boolean.
            urlBuilder.addQueryParameter("headlines-only", String.valueOf(nodeSettings.headlinesOnly()));
        }
        HttpUrl url = urlBuilder.build();
        // OkHttp rejects a body on GET, so null is what method receives below.
        RequestBody requestBody = null;

        // Configure client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec registers its own interceptors on the builder before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and full bodies through LOGGER at debug level, with the api-key
        // query parameter masked in those lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactQueryParams("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // Prepare request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Requests JSON; the same type is handed to the mapper so parsing matches what was asked
        // for.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // Send request
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network failures surface here as IOException.
        Response response = call.execute();

        // Handle errors
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read in full and appended, so a 401 with body text gives
            // Encountered HTTP status 401: followed by that text.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Handle response
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array length matches the port count; with a configuration input the original
        // input object is returned as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, hiding which field was
        // missing.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper for the JSON type, so the output columns are known before
        // execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to load
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to save
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here; configure calls validateSettings instead.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // ignore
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
     * Fixed media type used both for the accept header and for the mapper's getSpec and getTable
     * calls.
     */
    private String getResponseType() {
        return "application/json";
    }

}
