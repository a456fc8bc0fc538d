/*
 * Sends one GET request to the audio-features path of the server named in the incoming
 * configuration spec, passing the configured ids as a single query parameter. The JSON response is
 * turned into a table by the mapper chosen in the settings. configure validates the settings and
 * derives the output table spec from that same mapper, so later nodes see the columns before the
 * request runs. The configuration port object is passed on unchanged as the second output. One
 * settings object, filled by loadValidatedSettingsFrom, is read by both configure and execute.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveralaudiofeatures;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

/**
 * Node model of the "GetSeveralAudioFeatures" node, sending its request with OkHttp.
 * 
 */
class GetSeveralAudioFeaturesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSeveralAudioFeaturesNodeModel.class);

    private final GetSeveralAudioFeaturesNodeSettings nodeSettings = new GetSeveralAudioFeaturesNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts 
     * @param outPorts 
     */
    protected GetSeveralAudioFeaturesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the DEFAULT spec is used; otherwise the first input's spec supplies
        // the base URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/audio-features";

        // start building request url
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // HttpUrl.parse returns null when the joined URL is not a valid http or https URL, and
        // newBuilder then throws NullPointerException. The ids text goes in as one parameter
        // value, which OkHttp encodes.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));

        //finish building request url
        HttpUrl url = urlBuilder.build();

        // build request body
        RequestBody requestBody = null;

        // build custom OkHttpClient to allow adding interceptors
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added first as application interceptors. The logging
        // interceptor is added later as a network interceptor, so it sees the request as it goes
        // out, including headers added by those earlier interceptors.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add debug log messages for OkHttp
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs request and response headers and bodies, and only at debug level because
        // of the LOGGER.debug callback.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // Build HTTP request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // send off and retrieve response

        exec.setProgress("Sending request");

        // GET is sent with a null body; OkHttp rejects a non-null body for GET.
        requestBuilder.method("GET", requestBody);
        // The Accept header uses the same media type that is later passed to the mapper, so the
        // spec and the table are built for the format requested.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives and throws IOException on connection failure.
        Response response = call.execute();
        
        if (!response.isSuccessful()) {
            // For a non-2xx status the body text is appended only when it is non-empty; for
            // example, a 404 with an empty body gives "Encountered HTTP status 404".
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by the stored resultFormat identifier and reads the response into a
        // table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType()); 
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The incoming configuration object is returned as the second output so that later
            // nodes can reuse it.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException{
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by this generic message, so the specific reason
            // from the settings class does not reach the user.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses, so the announced
        // columns match the table that is produced.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };    
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings does nothing here, so values are loaded without checks; ids and result
        // format are checked later in configure.
        nodeSettings.loadSettingsFrom(settings);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed media type shared by the Accept header, the output spec and the table conversion.
     */
    private String getResponseType() {
        return "application/json";
    }
}
