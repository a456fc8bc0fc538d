/*
 * Runs one HTTP GET against an ecommerce attribution endpoint and turns the reply into a data
 * table. configure validates the settings object and asks the chosen response mapper for the
 * output table spec. execute reads the server URL and client interceptors from the incoming
 * configuration spec, fills the conversion source and id into the path, sends the request, and
 * hands a successful response to the same mapper. loadValidatedSettingsFrom fills the settings
 * object and saveSettingsTo writes it out, so execute uses whatever was last loaded. The incoming
 * configuration passes through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionproductsconversionsourceconversionsourceid;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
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
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel.class);

    /**
     * The one settings instance shared by configure, execute and the settings save and load
     * methods.
     */
    private final GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeSettings nodeSettings =
        new GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeSettings();


    protected GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port a default configuration supplies the URL; otherwise the spec of
        // the connected config object does.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/ecommerce/attribution/products/{conversionSource}/{conversionSourceId}";
        
        // Each placeholder is replaced by its value after Utils.encodeUrlPathComponent. For
        // example, source email_campaign and id 42, if encoding leaves them unchanged, give
        // /ecommerce/attribution/products/email_campaign/42, which is then appended to the server
        // URL.
        path = path.replace("{conversionSource}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.conversionSource())));

        path = path.replace("{conversionSourceId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.conversionSourceId())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        HttpUrl url = urlBuilder.build();

        // A GET carries no body, so the request body stays null for the method call below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors supplied by the configuration spec go on first. The logging interceptor is
        // added as a network interceptor, so it logs requests as sent, including headers added by
        // earlier interceptors, with the api-key header value redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full request and response bodies, written at debug level through the
        // node logger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // getResponseType is used both for this accept header and for the mapper, so the two
        // always agree.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This is a synchronous call; network failures surface here as an IOException.
        Response response = call.execute();
        // Any non-2xx status fails the node with an IOException that carries the status and, if
        // present, the body, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        } else {
            // On success the mapper chosen by resultFormat reads the response into a table. The
            // second output is the input config object, unchanged.
            BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
            if (this.getNrInPorts() == 0) {
                return new PortObject[] { responseTable };
            } else {
                return new PortObject[] { responseTable, inObjects[0] };
            }
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the specific field named
        // by validateSettings is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException exception) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses, so both outputs
        // are derived from the same inputs.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // intentionally empty
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // intentionally empty
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks run before loading: loadValidatedSettingsFrom accepts any settings, and missing
     * keys fall back to the defaults in the settings class.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // intentionally empty
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // intentionally empty
    }

    private String getResponseType() {
        return "application/json";
    }

}
