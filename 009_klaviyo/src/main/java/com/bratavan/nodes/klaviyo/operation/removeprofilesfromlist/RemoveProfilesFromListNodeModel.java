/*
 * Sends a DELETE request that removes profiles from a list and turns the HTTP response into a
 * table. configure validates the settings and asks the selected response mapper for the output
 * spec. execute builds the URL from the connection's base URL and the list id, attaches the body
 * and revision header, and runs the call synchronously. A successful response then goes to the
 * same mapper. With an input port, that port's config object supplies the base URL and
 * interceptors and is passed on unchanged as a second output; without one,
 * ConfigPortObjectSpec.DEFAULT is used and there is a single output.
 */
package com.bratavan.nodes.klaviyo.operation.removeprofilesfromlist;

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

/**
 * WebUI model of the Klaviyo node
 *
 */
class RemoveProfilesFromListNodeModel extends WebUINodeModel<RemoveProfilesFromListNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveProfilesFromListNodeModel.class);

    protected RemoveProfilesFromListNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RemoveProfilesFromListNodeSettings.class);
    }

    protected RemoveProfilesFromListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, RemoveProfilesFromListNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final RemoveProfilesFromListNodeSettings modelSettings) throws Exception {
        // The connection settings are read from the spec of the first input object, so a node with
        // an input port expects a ConfigPortObjectSpec there; any other spec type makes this cast
        // throw.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec)inObjects[0].getSpec());
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/lists/{id}/relationships/profiles";
        // The id goes through Utils.encodeUrlPathComponent before it replaces {id}, so for id abc
        // the path is /api/lists/abc/relationships/profiles. It is then appended directly to the
        // base URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // The body text is wrapped as-is with content type application/json; it is not parsed or
        // checked as JSON here.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level writes headers and full request and response bodies to the debug log, with
        // the Authorization header value redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // DELETE is sent with no request body when the body setting is null.
        requestBuilder.method("DELETE", requestBody);
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200 to 299 fails the node with an IOException. For example, a 404
        // with body {"errors":[]} gives "Encountered HTTP status 404: {"errors":[]}", and an empty
        // body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status "+response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": "+bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The response table comes first and the passed-through config object second, matching the
        // order of the specs from configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final RemoveProfilesFromListNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs here, so a missing id, revision or result format stops the node before
        // execute is reached.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
