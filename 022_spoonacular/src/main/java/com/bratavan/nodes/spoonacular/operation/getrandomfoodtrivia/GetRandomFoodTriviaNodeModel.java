/*
 * Sends one HTTP GET to the random food trivia path and turns the reply into a KNIME table.
 * execute takes the base URL and interceptors from the incoming config spec, builds an OkHttp
 * client that also logs traffic at debug level, sends the request synchronously and fails on any
 * non-success status. The settings object supplies the response mapper, which configure uses for
 * the output spec and execute uses for the table, both with the same JSON content type. The config
 * port object is passed on as the second output, and no internal state is kept between runs.
 */
package com.bratavan.nodes.spoonacular.operation.getrandomfoodtrivia;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class GetRandomFoodTriviaNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRandomFoodTriviaNodeModel.class);

    private final GetRandomFoodTriviaNodeSettings nodeSettings = new GetRandomFoodTriviaNodeSettings();

    protected GetRandomFoodTriviaNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

        // With no input port the built-in DEFAULT spec is used. Otherwise the connected config
        // port object's spec is cast to ConfigPortObjectSpec, so any other spec type fails here
        // with a ClassCastException.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/food/trivia/random";

        // This is plain string concatenation, so the fixed path is appended verbatim after
        // whatever the base URL ends with. This endpoint adds no query parameters.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // A GET carries no body, so null is later passed to method; OkHttp throws an
        // IllegalArgumentException if a GET is given a body.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response headers and bodies through the node logger at debug
        // level. The x-api-key header value is masked in that output.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // Requests JSON, the same type passed to the mapper here and to getSpec in configure, so
        // the produced table matches the spec announced before execution.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();

        // Any status outside 200–299 aborts the run with an IOException. The whole error body is
        // read and appended, so a 404 with the body "not found" gives "Encountered HTTP status
        // 404: not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
              message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Whatever validation rejected, the user sees one generic message asking them to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec is derived without any network call, from the same mapper execute will
        // use.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // no validation
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // no internals
    }

    private String getResponseType() {
        return "application/json";
    }

}
