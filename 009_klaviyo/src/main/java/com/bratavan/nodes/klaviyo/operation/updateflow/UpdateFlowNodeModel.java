/*
 * Sends a PATCH request to the flows endpoint of the configured server and turns the reply into a
 * table. configure validates the settings and asks the selected response mapper for the output
 * spec. execute builds the URL from the optional config port's spec, sends the body setting with
 * accept and revision headers, and hands a successful response to that same mapper. When an input
 * port exists, both methods append the incoming config spec or object as a second output, so their
 * arrays line up.
 */
package com.bratavan.nodes.klaviyo.operation.updateflow;

import com.bratavan.nodes.klaviyo.Utils;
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

class UpdateFlowNodeModel extends WebUINodeModel<UpdateFlowNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateFlowNodeModel.class);

    protected UpdateFlowNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateFlowNodeSettings.class);
    }

    protected UpdateFlowNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UpdateFlowNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final UpdateFlowNodeSettings modelSettings)
        throws Exception
    {

        // With no input port the node falls back to ConfigPortObjectSpec.DEFAULT; otherwise the
        // first input's spec is cast, so port 0 must carry a ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        // The id goes through Utils.encodeUrlPathComponent before it replaces {id}.
        // validateSettings in configure rejects a null or empty id before the node can execute, so
        // String.valueOf does not turn null into the text "null" here.
        String path = "/api/flows/{id}";
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL makes
        // the chained newBuilder call throw.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp rejects PATCH with a null body, so an empty
        // body with no media type is passed when it is null.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // A fresh client is built on every execution, so interceptors added here do not carry over
        // from one run to the next.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // As the last network interceptor it logs the request as sent, after the config's
        // interceptors have run. Headers, with Authorization redacted, and bodies go to the debug log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.redactHeader("Authorization");
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // header() replaces any value already set under that name, so accept and revision are each
        // sent exactly once. The accept value is the same media type the mapper is told to read
        // later.
        requestBuilder.method("PATCH", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // isSuccessful holds only for codes 200 to 299. For example, a 404 with body {"errors":[]}
        // yields "Encountered HTTP status 404: {"errors":[]}", while an empty body leaves just
        // "Encountered HTTP status 404".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only a successful response reaches this point. It is read by the mapper chosen through
        // resultFormat, the same mapper that supplied the spec in configure.
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The incoming config object is passed through unchanged as a second output, matching the
        // second spec that configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final UpdateFlowNodeSettings modelSettings)
        throws InvalidSettingsException
    {
        // Configuration fails early when Id, Revision or Result Format is missing, so execute
        // never runs with those fields unset.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // Mirrors execute: the response spec always comes first, followed by the input config spec
        // only when port 0 exists.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
