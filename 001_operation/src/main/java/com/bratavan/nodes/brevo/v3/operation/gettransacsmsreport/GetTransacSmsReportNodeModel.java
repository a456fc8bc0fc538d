/*
 * Sends a GET request to the transactional SMS statistics reports endpoint of the server given by
 * the config spec. It adds a query parameter only for each option whose enabled flag is set, and
 * turns the JSON reply into the output table through the response mapper chosen in the settings.
 * configure checks the settings and takes the output spec from that same mapper, so the declared
 * spec and the executed table follow one result format. When an input port exists, its object is
 * returned as is as a second output; with no input port the DEFAULT spec supplies the server URL
 * and only the table is output.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacsmsreport;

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

class GetTransacSmsReportNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTransacSmsReportNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; until settings are
     * loaded it holds the defaults declared in the settings class.
     */
    private final GetTransacSmsReportNodeSettings nodeSettings = new GetTransacSmsReportNodeSettings();

    protected GetTransacSmsReportNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // reading config from port
        ConfigPortObjectSpec configPortObjectSpec;
        // With zero input ports inObjects is empty, so the DEFAULT spec gives the URL; otherwise
        // port 0 must carry a ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();

        var urlSuffix = "/transactionalSMS/statistics/reports";
        HttpUrl url;
        // The joined text must parse as an http or https URL, since newBuilder is called directly
        // on the result of HttpUrl.parse.
        var builder = HttpUrl.parse(serverUrl + urlSuffix).newBuilder();

        // The flag alone decides whether a parameter is sent, whatever its value; e.g. with only
        // sortEnabled on and sort "desc", the query is just ?sort=desc. An enabled option whose
        // value is null is sent as the text "null" through String.valueOf.
        if (nodeSettings.startDateEnabled()) {
            builder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
        }
        if (nodeSettings.endDateEnabled()) {
            builder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
        }
        // days is an int, so enabling it without setting a value sends days=0.
        if (nodeSettings.daysEnabled()) {
            builder.addQueryParameter("days", String.valueOf(nodeSettings.days()));
        }
        if (nodeSettings.tagEnabled()) {
            builder.addQueryParameter("tag", String.valueOf(nodeSettings.tag()));
        }
        if (nodeSettings.sortEnabled()) {
            builder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }

        url = builder.build();

        // create http client and request
        RequestBody requestData = null;

        // A new client is built on each execution, so interceptor and logging setup is repeated
        // every run.
        var clientBuilder = new OkHttpClient().newBuilder();

        // The config spec adds its interceptors before the logging interceptor is registered.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs request and response headers and bodies at debug level through the node logger,
        // with the value of the api-key header masked.
        var httpLoggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // send request
        exec.setProgress("Sending request");
        // requestData stays null because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestData);
        // The accept header and the mapper both use getResponseType, so the server is asked for
        // the same media type the mapper is told to read.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // receive response
        exec.setProgress("Receiving response");
        // Blocking call on the executing thread; connection failures surface as IOException and
        // fail the node.
        Response response = call.execute();
        // Any status outside 200 to 299 fails the node; e.g. a 404 with an empty body gives just
        // "Encountered HTTP status 404", while a non-empty body is appended after a colon.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only reached for a successful response; the mapper chosen by resultFormat reads it into
        // the table.
        var dataTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{dataTable};
        }
        // Table first, then the incoming config object returned as is.
        return new PortObject[]{dataTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The specific reason from validateSettings is replaced by one general message.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec is derived from the mapper alone, without contacting the server.
        var outSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{outSpec};
        }
        return new PortObjectSpec[]{outSpec, inSpecs[0]};
    }

    /**
     * No state is kept beyond the settings, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; checks run in configure through validateSettings.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No cached results, so there is nothing to clear.
     */
    @Override
    protected void reset() {
    }


    /**
     * One media type shared by the accept header, the mapper spec and the mapper table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
