/*
 * Runs the node's HTTP request. configure validates the settings and reports the output table
 * spec. execute builds a POST to the campaign's export endpoint on the server URL taken from the
 * incoming config, and turns the response into a table. Both methods read the one settings object
 * that loadValidatedSettingsFrom fills, and both ask the same response mapper for the spec and the
 * table so the two agree. When an input port exists, its config object is forwarded unchanged as
 * the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.requestsmsrecipientexport;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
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

class RequestSmsRecipientExportNodeModel
    extends NodeModel
{

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RequestSmsRecipientExportNodeModel.class);

    private final RequestSmsRecipientExportNodeSettings nodeSettings = new RequestSmsRecipientExportNodeSettings();

    protected RequestSmsRecipientExportNodeModel(final PortType[] inPorts, final PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
        throws Exception
    {

		// handle input ports
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config spec supplies the URL and interceptors, and the
		// output array below shrinks to the table alone to match.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/smsCampaigns/{campaignId}/exportRecipients";
		// Encodes the id and substitutes it into the template; for campaign id 42 the path becomes
		// "/smsCampaigns/42/exportRecipients".
		path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.campaignId())));

		// build url
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		// build body
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		if (this.nodeSettings.bodyEnabled()) {
			requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
		}

		// build client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added before the logging interceptor is created.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level through the node logger, while the
		// api-key header value is redacted from the log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// build request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		// get response
		exec.setProgress("Receiving response");
		// A synchronous call that blocks the executing thread until the response arrives.
		final Response response = call.execute();
		// A non-2xx status becomes an IOException carrying the code and any body text, for example
		// "Encountered HTTP status 404: ..." followed by the server's message.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if ( (bodyString != null) && (!bodyString.isEmpty()) ) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
        // The mapper chosen by the result format consumes the response and builds the output
        // table.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
        throws InvalidSettingsException
    {
		// The original validation message is replaced with a generic one, so an unconfigured node
		// gives a single hint rather than field-specific detail.
		try {
			this.nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

        // Must describe the same table that execute produces, so it uses the same mapper and the
        // same response type.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException
    {
        // NOP
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException
    {
        // NOP
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
    {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here; validation happens in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
        throws InvalidSettingsException
    {
        // NOP
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
        throws InvalidSettingsException
    {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset()
    {
        // NOP
    }

    /**
     * The single source of the response type that configure and execute pass to the mapper,
     * keeping spec and table consistent.
     */
    private String getResponseType()
    {
		return "";
    }

}
