/*
 * Sends one PUT request to the schedule path on the server named by the optional config input
 * port, with the JSON text from the settings as body, and turns the response into a table.
 * configure validates the settings and returns the output specs. execute builds the URL and an
 * OkHttp client, sends the call, and fails on any non-2xx status. Both methods order their outputs
 * the same way: the response table first, then the config input passed through unchanged when that
 * port exists.
 */
package com.bratavan.nodes.runner.operation.updateschedule;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class UpdateScheduleNodeModel extends WebUINodeModel<UpdateScheduleNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateScheduleNodeModel.class);

    protected UpdateScheduleNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, UpdateScheduleNodeSettings.class);
    }

    protected UpdateScheduleNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, UpdateScheduleNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(
        final PortObject[] inObjects,
        final ExecutionContext exec,
        final UpdateScheduleNodeSettings modelSettings
    ) throws Exception {
        // Without an input port, the default config supplies the server URL and interceptors.
        // Otherwise the first input's spec is used, and the cast throws if it is not a
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec =
            getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        HttpUrl.Builder urlBuilder;

        String path = "/schedule/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it fills the placeholder, and
        // the resulting path is then appended to the server URL as plain text.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null for text it cannot read as an http or https URL, so a
        // malformed server URL fails here with a NullPointerException rather than an HTTP error.
        urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The settings' body text is sent as is, labelled application/json; its content was
        // already checked against the schema in validateSettings during configure.
        requestBody = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Registered as a network interceptor after the config's own interceptors, it writes full
        // requests and responses, bodies included, to the debug log, with the Authorization header
        // value hidden.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("PUT", requestBody);
        // The accept header uses the same response type that is later passed to the response
        // mapper, so both agree on the format.
        requestBuilder.header("accept", modelSettings.getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute blocks until the response arrives; a connection failure surfaces here as an
        // IOException and ends the node's execution.
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException. For example, a 404 with body "not
        // found" gives "Encountered HTTP status 404: not found", and an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper picked by the Result Format setting reads the response and builds the single
        // output table.
        BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                          final UpdateScheduleNodeSettings modelSettings) throws InvalidSettingsException {

        // Validating here makes bad settings fail at configure time, before any request is sent.
        // The returned spec order must match what execute returns.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }
}
