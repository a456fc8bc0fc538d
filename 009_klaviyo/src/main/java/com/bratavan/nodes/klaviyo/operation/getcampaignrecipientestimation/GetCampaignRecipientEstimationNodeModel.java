/*
 * Sends one HTTP GET for a campaign's estimated recipient count and turns the reply into a KNIME
 * table. execute takes the server URL and interceptors from the optional config input port, or
 * from a default spec when the node has no inputs. It builds the path and query from the settings,
 * sends the request with OkHttp, and passes the response to the mapper chosen in the settings.
 * configure checks the same settings and derives the output spec from that mapper, so both methods
 * must agree on the port layout: one table output, plus the config input passed through when there
 * is one.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimation;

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

class GetCampaignRecipientEstimationNodeModel
        extends WebUINodeModel<GetCampaignRecipientEstimationNodeSettings> {

    /**
     * Receives the OkHttp wire log, written only at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCampaignRecipientEstimationNodeModel.class);

    protected GetCampaignRecipientEstimationNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCampaignRecipientEstimationNodeSettings.class);
    }

    protected GetCampaignRecipientEstimationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCampaignRecipientEstimationNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetCampaignRecipientEstimationNodeSettings modelSettings) throws Exception {

        // With no input ports the built-in default spec supplies the URL and interceptors;
        // otherwise the first input's spec is cast, so that port must carry a
        // ConfigPortObjectSpec.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/campaign-recipient-estimations/{id}";
        
         
        // The id is turned into a string and encoded through Utils before it is substituted, so an
        // id such as "abc" gives ".../campaign-recipient-estimations/abc"; validateSettings
        // rejects a null or empty id during configure.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
        // here with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // Each selected field adds one repeated query parameter, and OkHttp percent-encodes the
        // brackets; the default selection gives
        // fields[campaign-recipient-estimation]=estimated_recipient_count. An empty array adds
        // nothing, and while the toggle is off the array is ignored.
        if (modelSettings.fieldsCampaignRecipientEstimationEnabled) {
            Arrays.stream(modelSettings.fieldsCampaignRecipientEstimation)
                .forEach(value -> urlBuilder.addQueryParameter("fields[campaign-recipient-estimation]",
                    value.text));
        }
        
        final HttpUrl url = urlBuilder.build();
        // A GET request carries no body, and OkHttp requires the body to be null for GET.
        RequestBody requestBody = null;
        
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        // BODY level logs headers and full payloads; registered as a network interceptor, it sees
        // each request as it goes onto the wire.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        
        requestBuilder.method("GET", requestBody);
        
        // The same media type is later passed to the mapper, so the format requested and the
        // format parsed stay the same.
        requestBuilder.header("accept", modelSettings.getResponseType());
        
        // The revision header selects the API version; it is required non-empty by
        // validateSettings.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; connection failures surface as IOException and fail the
        // node.
        final Response response = call.execute();
        
        // For a non-2xx status the body text is appended, e.g. "Encountered HTTP status 404:
        // {...}", and thrown so the node fails instead of producing a table.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper chosen by resultFormat reads the response and creates the table through exec.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        // The output layout must match the one configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetCampaignRecipientEstimationNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here surfaces missing values before any request is attempted.
        modelSettings.validateSettings();
        // The spec comes from the mapper alone, so no network call is made during configure.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
