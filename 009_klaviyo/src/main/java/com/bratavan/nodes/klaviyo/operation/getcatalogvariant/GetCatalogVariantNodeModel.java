/*
 * Fetches one catalog variant by its compound id with a single HTTP GET and turns the reply into a
 * KNIME table. execute takes the server URL and interceptors from the config port spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. It then builds the URL and an
 * OkHttp client, sends the request and passes the response to the mapper chosen in the settings.
 * configure validates the settings and asks the same mapper for its spec. Both methods add the
 * input config spec as a second output whenever an input port exists, so the two output layouts
 * always match.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariant;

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

/**
 * Node model of the "GetCatalogVariant" node.
 *
 * This node model can handle optional input ports
 */
@SuppressWarnings("restriction")
class GetCatalogVariantNodeModel extends WebUINodeModel<GetCatalogVariantNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCatalogVariantNodeModel.class);

    /**
     * Constructor for the node model with the given configuration.
     */
    protected GetCatalogVariantNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCatalogVariantNodeSettings.class);
    }

    /**
     * Constructor for the node model with custom ports.
     */
    protected GetCatalogVariantNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCatalogVariantNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetCatalogVariantNodeSettings modelSettings) throws Exception {
        // Port 0, when present, must carry a ConfigPortObjectSpec, because the cast below assumes
        // it.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 //
                ? ConfigPortObjectSpec.DEFAULT //
                : (ConfigPortObjectSpec) inObjects[0].getSpec(); //

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-variants/{id}";
        // String.valueOf turns a null id into the text "null", and validateSettings in configure
        // rejects a null id.
        path = path.replace("{id}",
                Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // The encoded path is appended to serverUrl as plain text, with nothing inserted between
        // them.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each selected field becomes its own repeated fields[catalog-variant] query parameter,
        // for example one for title and one for sku. Values that are set but switched off are kept
        // in the settings and not sent.
        if (modelSettings.fieldsCatalogVariantEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogVariant) //
                    .forEach(value -> urlBuilder.addQueryParameter("fields[catalog-variant]", value.text));
        }
        final HttpUrl url = urlBuilder.build();

        // A GET must carry no body, so null is passed to method() below. OkHttp rejects a GET that
        // has a request body.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added as application interceptors, and logging is added as a
        // network interceptor. That way the log shows the request as actually sent, including
        // headers the config interceptors add, with Authorization masked. Level.BODY writes full
        // bodies to the debug log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // accept is the fixed JSON:API media type, and revision picks the API revision from the
        // settings.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response;

        response = call.execute();
        // On any non-2xx status, a non-empty body is appended to the message, for example
        // "Encountered HTTP status 404: {...}". The IOException then fails the node execution.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same response type is given to the mapper, so it reads the body the way configure's
        // spec expects.
        BufferedDataTable responseTable = modelSettings.getResponseMapper() //
                .getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetCatalogVariantNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
