/*
 * A node model that runs one HTTP GET against the profiles path of a server and returns the reply
 * as a table. Execute takes the server URL and HTTP interceptors from the spec of the first input
 * port, or from the default config when the node has no input port. It turns each enabled setting
 * into query parameters and sends the response type and revision as headers. It then hands the
 * response to the settings' response mapper. Configure validates the settings and gets the output
 * spec from the same mapper. When an input port exists, its object or spec is passed through as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofiles;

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

class GetProfilesNodeModel extends WebUINodeModel<GetProfilesNodeSettings> {

    /**
     * Receives the HTTP traffic log lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProfilesNodeModel.class);

    protected GetProfilesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetProfilesNodeSettings.class);
    }

    /**
     * The number of input ports given here later decides where the config comes from and how many
     * outputs are returned.
     */
    protected GetProfilesNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetProfilesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetProfilesNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/profiles";
        // The config URL must parse as an absolute http or https URL, because HttpUrl.parse gives
        // no builder otherwise.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each list setting adds one repeated parameter per entry, so two entries give two
        // additional-fields[profile] parameters; OkHttp percent-encodes names and values.
        if (modelSettings.additionalFieldsProfileEnabled) {
            Arrays.stream(modelSettings.additionalFieldsProfile).forEach(v -> { urlBuilder.addQueryParameter("additional-fields[profile]", v.text); });
        }
        if (modelSettings.fieldsProfileEnabled) {
            Arrays.stream(modelSettings.fieldsProfile).forEach(v -> { urlBuilder.addQueryParameter("fields[profile]", v.text); });
        }
        if (modelSettings.filterEnabled) {
            // String.valueOf turns a null setting into the literal text "null".
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(v -> { urlBuilder.addQueryParameter("include", v.text); });
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        final HttpUrl url = urlBuilder.build();
        // A GET must carry no body, so the request is built with a null body.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config interceptors are added before the logging interceptor. The logger is a
        // network interceptor, so it sees the headers that are actually sent, with Authorization
        // redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            LOGGER.debug(msg);
        });
        // BODY level logs full request and response bodies at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same response type is later passed to the mapper, so the accepted format and the
        // parsing agree.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A synchronous call that blocks until the response arrives.
        final Response response = call.execute();
        // A non-2xx status fails the node; for example, a 400 with a body becomes "Encountered
        // HTTP status 400: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String responseText = response.body().string();
            if (responseText != null && !responseText.isEmpty()) {
                message += ": " + responseText;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        } else {
            return new PortObject[] {
                responseTable,
                inObjects[0]
            };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetProfilesNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Invalid settings stop configuration before any spec is produced.
        modelSettings.validateSettings();
        // This uses the mapper and response type that execute uses, so the spec matches the table
        // produced later.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        } else {
            return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0]
            };
        }
    }

}
