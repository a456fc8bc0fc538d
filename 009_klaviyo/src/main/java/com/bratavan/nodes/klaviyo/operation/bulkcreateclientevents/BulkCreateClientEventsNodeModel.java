/*
 * Posts a JSON body of client events to the client bulk-event endpoint, naming the account through
 * a company_id query parameter, and maps the HTTP reply to a KNIME table. Connection settings come
 * from the first input port when the node has one, otherwise from a default spec. The client gets
 * the port's interceptors and a body-level debug logger, and the request carries a revision header
 * taken from the settings. configure validates the settings and derives the output spec from the
 * same mapper that execute uses. Both return the table first and pass the input port on unchanged
 * when it exists.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreateclientevents;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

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

@SuppressWarnings("restriction")
class BulkCreateClientEventsNodeModel extends WebUINodeModel<BulkCreateClientEventsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkCreateClientEventsNodeModel.class);

    protected BulkCreateClientEventsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, BulkCreateClientEventsNodeSettings.class);
    }

    /**
     * Lets the port layout be given directly; zero input ports make both execute and configure use
     * the default connection spec.
     */
    protected BulkCreateClientEventsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, BulkCreateClientEventsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final BulkCreateClientEventsNodeSettings modelSettings) throws Exception {

        // retrieve config spec
        ConfigPortObjectSpec configPortObjectSpec;
        // No input port means no connection object to read, so the shared default spec is used.
        // Otherwise the first port object's spec must be a ConfigPortObjectSpec, or the cast
        // throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // build the request URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/event-bulk-create";
        // Plain string concatenation joins URL and path, so a trailing slash on the server URL is
        // kept before the path.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter percent-encodes the company id, so characters such as spaces or
        // ampersands reach the server intact. A null id would become the text null, which
        // validateSettings rules out at configure time.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));

        HttpUrl url = urlBuilder.build();
        // OkHttp refuses a POST with a null body, so a missing body becomes an empty byte array
        // without a content type.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0],null);

        var clientBuilder = new OkHttpClient().newBuilder();
        // The port's interceptors are attached first. The logging network interceptor then records
        // full bodies at debug level, masking the Authorization header.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add logging interceptor
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        OkHttpClient client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The revision setting becomes a request header; validation in configure keeps it non-null
        // and non-empty.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        Request request = requestBuilder.build();

        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();

        // A non-2xx reply aborts the node. For example, status 400 with body {"errors":[]} yields
        // "Encountered HTTP status 400: {"errors":[]}", and an empty body gives only the status
        // part.
        if (!response.isSuccessful()) {
            var errorMsg = "Encountered HTTP status " + response.code();
            var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                errorMsg += ": " + responseBody;
            }
            throw new IOException(errorMsg);
        }

        // Only successful responses reach the mapper, which builds the output table from the
        // response.
        BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Keeps the same layout as configure: the table alone, or the table plus the untouched
        // input object for downstream nodes.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final BulkCreateClientEventsNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here stops the node before execution whenever a required value is missing.
        modelSettings.validateSettings();

        DataTableSpec responseSpec =
            modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
