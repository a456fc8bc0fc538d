/*
 * Sends one HTTP GET for a single case and turns the reply into a KNIME table. The server URL and
 * any extra interceptors come from a ConfigPortObjectSpec, taken from the first input port when
 * one exists and from ConfigPortObjectSpec.DEFAULT otherwise. The case id, Accept type and result
 * mapper come from the CasesReadNodeSettings filled by loadValidatedSettingsFrom. configure checks
 * those settings and gets the output spec from the selected mapper without any network access, and
 * execute sends the request and has the same mapper build the table. When an input port exists,
 * its object is returned unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesread;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * This is the model implementation of CasesRead. Read the details of a case
 *
 */
class CasesReadNodeModel extends NodeModel {

    /**
     * Receives the HTTP wire log at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CasesReadNodeModel.class);

    /**
     * Read by configure and execute, and replaced by loadValidatedSettingsFrom.
     */
    private final CasesReadNodeSettings nodeSettings = new CasesReadNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CasesReadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input ports the default spec is used. Otherwise the first input's spec is cast,
        // so that port must carry a ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec;
        {
            if (getNrInPorts() == 0) {
                configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
            } else {
                configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
            }
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/cases/{id}/";
        // The id is percent-encoded as one path segment and substituted for the placeholder. For
        // id 42 the path becomes /cases/42/, which is appended to the server URL exactly as given.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // A GET request carries no body, and OkHttp's Request.Builder rejects a non-null body for
        // GET.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        {
            // The config spec can add its own interceptors to the builder before the client is
            // built.
            configPortObjectSpec.addInterceptors(clientBuilder);

            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                    (final String logMessage) -> LOGGER.debug(logMessage));
            // BODY level logs full request and response bodies. The value of the Authorization
            // header is redacted.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.redactHeader("Authorization");
            // Added as a network interceptor, so it logs the request as it goes over the wire.
            clientBuilder.addNetworkInterceptor(loggingInterceptor);
        }
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The Accept header asks for the configured type, JSON or XML. The mapper receives the
        // same type later.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A blocking call that runs on the executing thread.
        final Response response = call.execute();

        // Any status outside 200–299 becomes an IOException carrying the code, plus the body when
        // it is non-empty. For example, a 404 with body "not found" gives "Encountered HTTP status
        // 404: not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().// NOSONAR
                    string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by resultFormat builds the output table from the response, and it
        // receives the response type as well.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // The output ports match the input ports: one table alone, or the table followed by the
        // unchanged config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        }
        return new PortObject[] {
            responseTable, inObjects[0]
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message telling the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and response type as execute, so the spec is available before
        // anything is sent.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        }
        return new PortObjectSpec[] {
            responseSpec, inSpecs[0]
        };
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
        // validateSettings accepts everything, so values load unchecked here. Absent keys fall
        // back to defaults inside loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return nodeSettings.responseType();
    }
}
