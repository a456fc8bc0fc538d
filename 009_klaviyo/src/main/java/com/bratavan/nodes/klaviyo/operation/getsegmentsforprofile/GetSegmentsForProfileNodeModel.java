/*
 * Sends one GET request to the profile-segments endpoint and turns the reply into a KNIME table.
 * The connection config comes from the optional first input port, or from the built-in default
 * spec when the node has no input ports. That config supplies the base URL and the interceptors
 * added to the client. The settings object supplies the path id, the optional field filters, the
 * revision header and the response mapper, and configure uses the same mapper to predict the
 * output spec. When an input port exists, its object is passed through unchanged as the second
 * output in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentsforprofile;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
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

class GetSegmentsForProfileNodeModel extends WebUINodeModel<GetSegmentsForProfileNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSegmentsForProfileNodeModel.class);

    protected GetSegmentsForProfileNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetSegmentsForProfileNodeSettings.class);
    }

    protected GetSegmentsForProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetSegmentsForProfileNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetSegmentsForProfileNodeSettings modelSettings) throws Exception {

        // connect, start request / get response
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without input ports there is no config object, so the default spec supplies URL and
        // interceptors; otherwise the cast expects port 0 to carry a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();
        var endpointPath = "/api/profiles/{id}/segments";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder;
        // configure has already rejected a null or empty id, so String.valueOf never sees null
        // here.
        endpointPath = endpointPath.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final var urlBuilder = HttpUrl.parse(serverUrl + endpointPath).newBuilder();
        // Each selected entry adds its own fields[segment] parameter, so choosing name and created
        // sends the key twice with HttpUrl encoding the brackets. When the flag is off, the stored
        // list is ignored and no parameter is sent.
        if (modelSettings.fieldsSegmentEnabled) {
            Arrays.stream(modelSettings.fieldsSegment).forEach(p -> urlBuilder.addQueryParameter("fields[segment]", p.text));
        }
        final var url = urlBuilder.build();
        final RequestBody body = null;
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Bodies are logged at debug level through the node logger with the Authorization value
        // redacted. As a network interceptor it runs after application interceptors, so it logs
        // the request as actually sent.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // GET is given a null body because OkHttp refuses a non-null body for GET.
        requestBuilder.method("GET", body);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // parse response to output table
        if (!response.isSuccessful()) {
            var errorMessage = "Encountered HTTP status " + response.code();
            final var errorDetails = response.body().string();
            if (errorDetails != null && !errorDetails.isEmpty()) {
                errorMessage = errorMessage + ": " + errorDetails;
            }
            throw new IOException(errorMessage);
        }
        final BufferedDataTable out =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The output count must match configure: one table alone, or the table followed by the
        // unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{out};
        }
        return new PortObject[]{out, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetSegmentsForProfileNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes a missing id, revision or format fail before execute builds a URL
        // or header from them.
        modelSettings.validateSettings();

        final DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{outSpec};
        }
        return new PortObjectSpec[]{outSpec, inSpecs[0]};
    }
}
