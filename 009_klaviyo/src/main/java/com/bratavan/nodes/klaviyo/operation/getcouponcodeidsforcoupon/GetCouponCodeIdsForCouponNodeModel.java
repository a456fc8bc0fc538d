/*
 * Sends one GET request that lists the coupon-code relationships of a single coupon and turns the
 * reply into a KNIME table. configure validates the settings and predicts the output spec from the
 * chosen response mapper. execute builds the URL from the connection spec's base URL, the encoded
 * id path segment and any enabled query parameters, then sends it through an OkHttp client
 * extended by the connection's interceptors, and passes the response to that same mapper. With an
 * input port, the connection object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodeidsforcoupon;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

@SuppressWarnings("restriction")
class GetCouponCodeIdsForCouponNodeModel extends WebUINodeModel<GetCouponCodeIdsForCouponNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponCodeIdsForCouponNodeModel.class);

    protected GetCouponCodeIdsForCouponNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCouponCodeIdsForCouponNodeSettings.class);
    }

    /**
     * Variant for explicit port types; the input port count chosen here decides whether configure
     * and execute append the pass-through output.
     */
    protected GetCouponCodeIdsForCouponNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCouponCodeIdsForCouponNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetCouponCodeIdsForCouponNodeSettings modelSettings) throws Exception {
        // Without an input port the default connection spec supplies base URL and interceptors;
        // otherwise the first input's spec is cast, so that port must carry a
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/coupons/{id}/relationships/coupon-codes";
        // The id goes through Utils.encodeUrlPathComponent before substitution, so the raw value
        // is not placed into the path as typed.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // Parse the server URL with the path appended; this yields null if the URL has an invalid format (e.g. the protocol is missing).
        final HttpUrl parsedServerUrl = HttpUrl.parse(serverUrl + path);

        final HttpUrl.Builder urlBuilder = parsedServerUrl.newBuilder();

        // Each optional parameter is added only when its enable flag is set; addQueryParameter
        // encodes both name and value, so the brackets in page[cursor] are encoded as well.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        final HttpUrl url = urlBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Connection interceptors are registered as application interceptors; the logger below is
        // a network interceptor, so it sees the request after they have run.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> { LOGGER.debug(message); });
        // BODY level logs request and response headers and full bodies, all routed to the node
        // logger at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        RequestBody requestBody = null;

        exec.setProgress("Sending request");

        // GET carries no body, so the null request body is required here.
        requestBuilder.method("GET", requestBody);
        // The Accept value comes from the settings, and the revision header selects the endpoint
        // version the server applies.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Synchronous call that blocks the node until the reply arrives.
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the code and, when non-empty, the
        // body text, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String msg = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                msg += ": " + body;
            }
            throw new IOException(msg);
        }

        // Uses the same mapper and media type whose spec configure returned, so the table matches
        // the predicted spec.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCouponCodeIdsForCouponNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs first so a missing required value fails configure before any spec is
        // built.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // Output layout mirrors execute: the response spec, plus the input spec passed through
        // when a port exists.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
}
