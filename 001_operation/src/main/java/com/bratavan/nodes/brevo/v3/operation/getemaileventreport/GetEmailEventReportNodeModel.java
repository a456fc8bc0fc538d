/*
 * Sends one GET request to the "/smtp/statistics/events" path of a server URL, turns each enabled
 * query setting into a query parameter, and maps the JSON response into an output table. configure
 * checks the settings and builds the output spec from the same response mapper that execute uses.
 * Both rely on getResponseType, so the spec and the parsed table agree. One
 * GetEmailEventReportNodeSettings instance holds the state, written by loadValidatedSettingsFrom
 * and read by configure and execute. When the node has an input port, its object is passed through
 * unchanged as a second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getemaileventreport;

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

/**
 * This is the model implementation of GetEmailEventReport.
 *
 */
class GetEmailEventReportNodeModel extends NodeModel {

    // the logger instance
    private static final NodeLogger LOGGER =
        NodeLogger.getLogger(GetEmailEventReportNodeModel.class);

    /**
     * Created once in the constructor and never replaced, so execute and configure always see the
     * values from the most recent loadValidatedSettingsFrom call.
     */
    private final GetEmailEventReportNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetEmailEventReportNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetEmailEventReportNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

       // With zero input ports the DEFAULT spec supplies the URL and interceptors. Otherwise the
       // first input's spec is cast, which throws ClassCastException if the port carries another
       // spec type.
       ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

       String serverUrl = configPortObjectSpec.getUrl();

       // The endpoint is joined to the server URL by plain string concatenation. If the result
       // cannot be parsed, HttpUrl.parse returns null and the newBuilder call that follows throws
       // NullPointerException.
       String endPoint = "/smtp/statistics/events";

       // Building HTTP url
       HttpUrl url = HttpUrl.parse(serverUrl + endPoint).newBuilder().build();

       HttpUrl.Builder urlBuilder = url.newBuilder();

       // Each parameter is added only when its flag is set, whatever its value, and disabled ones
       // are left off the URL. For example, limitEnabled true with limit 2500 adds "limit=2500".
       if (nodeSettings.limitEnabled()) {

           urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));

       }

       if (nodeSettings.offsetEnabled()) {

           urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));

       }

       if (nodeSettings.startDateEnabled()) {

           // String.valueOf on a null String gives the text "null". An enabled startDate that was
           // never set is therefore sent as "startDate=null", and the same holds for the other
           // string settings.
           urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));

       }

       if (nodeSettings.endDateEnabled()) {

           urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));

       }

       if (nodeSettings.daysEnabled()) {

           urlBuilder.addQueryParameter("days", String.valueOf(nodeSettings.days()));

       }

       if (nodeSettings.emailEnabled()) {

           urlBuilder.addQueryParameter("email", String.valueOf(nodeSettings.email()));

       }

       if (nodeSettings.eventEnabled()) {

           urlBuilder.addQueryParameter("event", String.valueOf(nodeSettings.event()));

       }

       if (nodeSettings.tagsEnabled()) {

           urlBuilder.addQueryParameter("tags", String.valueOf(nodeSettings.tags()));

       }

       if (nodeSettings.messageIdEnabled()) {

           urlBuilder.addQueryParameter("messageId", String.valueOf(nodeSettings.messageId()));

       }

       if (nodeSettings.templateIdEnabled()) {

           urlBuilder.addQueryParameter("templateId", String.valueOf(nodeSettings.templateId()));

       }

       if (nodeSettings.sortEnabled()) {

           urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));

       }

       // get final url

       url = urlBuilder.build();
       // A GET request carries no body, so null is passed to method("GET", body).
       RequestBody body = null;

       // Building HTTP client with interceptors

       OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
       // The config spec's interceptors are added as application interceptors. The logger below is
       // a network interceptor, so it logs the request after those have run.
       configPortObjectSpec.addInterceptors(clientBuilder);

       HttpLoggingInterceptor logger = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
       logger.setLevel(HttpLoggingInterceptor.Level.BODY);
       // BODY level writes headers and bodies to the debug log, with the "api-key" header masked.
       logger.redactHeader("api-key");
       clientBuilder.addNetworkInterceptor(logger);

       OkHttpClient client = clientBuilder.build();

       // Building HTTP request

       Request.Builder requestBuilder =  new Request.Builder();

       requestBuilder.url(url);

       exec.setProgress("Sending request");

       requestBuilder.method("GET", body);
       // The Accept header uses the same type that is later passed to the mapper, so the request
       // and the parsing stay in step.
       requestBuilder.header("accept", getResponseType());

       Request request = requestBuilder.build();

       // Making http call
       Call call = client.newCall(request);
       exec.setProgress("Receiving response");
       // This call blocks until a response arrives. The progress messages are only labels and do
       // not allow cancellation.
       Response response = call.execute();

       // checking HTTP response
       if (!response.isSuccessful()) {
           String message = "Encountered HTTP status %s".formatted(response.code());
           // The whole error body is read into the exception message. On success the response is
           // instead handed to the mapper, unread.
           String bodyString = response.body().string();
           if (bodyString != null && !bodyString.isEmpty()) {
               message += ": %s".formatted(bodyString);
           }
           throw new IOException(message);
       }

       // Parsing HTTP response
       BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

       if (getNrInPorts() == 0) {

             // Output order matches configure: the table first, then the passed-through input when
             // a port exists.
             return new PortObject[] {responseTable};
        }

       return new PortObject[] {responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic message, and the original text is
            // dropped. A NoSuchElementException from getResponseMapper is not caught here.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Getting spec of output table
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // return the PortObjectSpecs
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        // The input spec is forwarded as is, mirroring execute's passthrough of inObjects[0].
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // validateSettings above is empty, so incoming values are stored without checks. The only
        // check runs later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed to JSON. It sets the Accept header and tells the mapper how to build both the spec and
     * the table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
