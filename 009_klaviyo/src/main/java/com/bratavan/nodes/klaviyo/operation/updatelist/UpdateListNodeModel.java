/*
 * Sends a PATCH request that updates one list, chosen by the configured id, and turns the reply
 * into a table. execute takes its connection settings from the first input port's spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. It builds the URL from that base
 * URL and the encoded id, sends the body with accept and revision headers, and throws on a
 * non-success status. configure validates the settings and predicts the same output layout: the
 * response table first, then the input spec passed through whenever an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.updatelist;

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
 * Node model.
 */
class UpdateListNodeModel extends WebUINodeModel<UpdateListNodeSettings> {

    /**
     * Receives the full HTTP trace written by the logging interceptor, at debug level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateListNodeModel.class);

    protected UpdateListNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, UpdateListNodeSettings.class);
    }

    protected UpdateListNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, UpdateListNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec, UpdateListNodeSettings settings)
            throws Exception {

        // Without an input port there is no connection object to read, so the default spec
        // supplies the base URL and interceptors; with one, the first input's spec is cast and
        // must be a ConfigPortObjectSpec.
        ConfigPortObjectSpec spec;
        if (getNrInPorts() == 0) {
            spec = ConfigPortObjectSpec.DEFAULT;
        } else {
            spec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String baseUrl = spec.getUrl();

        String requestPath = "/api/lists/{id}";
        // The id passes through Utils.encodeUrlPathComponent before it fills the {id} placeholder,
        // so its text cannot alter the path structure; for id abc the path becomes /api/lists/abc,
        // appended directly to the base URL.
        requestPath = requestPath.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(settings.id)));

        // create url
        HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + requestPath).newBuilder();

        HttpUrl url = urlBuilder.build();

        // set body
        RequestBody body = settings.body != null
                ? RequestBody.create(settings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // create HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Must happen before build(), because a built OkHttpClient does not see later changes to
        // its builder.
        spec.addInterceptors(clientBuilder);

        // Network-level logging at BODY level records the headers and bodies of each request and
        // response as OkHttp actually sends them; the Authorization header's value is redacted so
        // it never reaches the log.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(s -> {
            LOGGER.debug(s);
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        //make request
        requestBuilder.method("PATCH", body);
        // accept asks for the media type the response mapper expects, and revision carries the API
        // revision text from the settings unchanged.
        requestBuilder.header("accept", settings.getResponseType());
        requestBuilder.header("revision", String.valueOf(settings.revision));

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers or the call fails; a network failure surfaces as an
        // IOException from here.
        Response response = call.execute();

        // isSuccessful covers codes 200 to 299; otherwise the message reads, for example,
        // Encountered HTTP status 404: followed by the body text, or just the status when the body
        // is empty.
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            String responseBodyAsString = response.body().string();
            if (responseBodyAsString != null && !responseBodyAsString.isEmpty()) {
                errorMessage += (": " + responseBodyAsString);
            }
            throw new IOException(errorMessage);
        }

        // read output table
        BufferedDataTable outTable = settings.getResponseMapper().getTable(exec, response, settings.getResponseType());

        // Output order must match configure: the table first, then the unchanged input object when
        // an input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[]{outTable};
        } else {
            return new PortObject[]{outTable, inObjects[0]};
        }
    }

    /**
     * Runs before execute and derives the spec from the same mapper and response type that execute
     * uses, so the predicted table layout matches the real one; a missing required value fails
     * here as an InvalidSettingsException.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
            UpdateListNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();

        DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{outSpec};
        } else {
            return new PortObjectSpec[]{outSpec, inSpecs[0]};
        }
    }
}
