/*
 * Sends one POST request to the metric-aggregates endpoint and turns the reply into a table.
 * execute takes the base URL and interceptors from the first input's config spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. It then sends the settings' body with
 * accept and revision headers and passes a successful response to the mapper chosen in the
 * settings. configure validates the same settings and asks that mapper for its spec with the same
 * response type, so the predicted spec and the executed table agree. When an input port exists,
 * its object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.querymetricaggregates;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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

class QueryMetricAggregatesNodeModel extends WebUINodeModel<QueryMetricAggregatesNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(QueryMetricAggregatesNodeModel.class);

    protected QueryMetricAggregatesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, QueryMetricAggregatesNodeSettings.class);
    }

    protected QueryMetricAggregatesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, QueryMetricAggregatesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final QueryMetricAggregatesNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The cast requires the first input to carry a ConfigPortObjectSpec; any other spec
            // type fails here with a ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/metric-aggregates";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // OkHttp refuses a POST without a body, so a null body setting becomes an empty byte array
        // with no content type instead of null.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // BODY level writes headers and full payloads to the debug log. As a network interceptor
        // added after the config spec's interceptors, it logs the request as sent.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // String.valueOf would send the text null for a null revision; configure rejects a null or
        // empty revision before execute runs.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node. For example, a 404 whose body is
        // {"errors":[]} gives the message Encountered HTTP status 404: {"errors":[]}.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The response table is always output 0; an input object, when present, is forwarded
        // unchanged as output 1.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final QueryMetricAggregatesNodeSettings modelSettings) throws InvalidSettingsException {

        modelSettings.validateSettings();

        // Validation above runs first, so a missing result format fails before the mapper lookup.
        // The spec then comes from the same mapper and response type that execute uses.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
