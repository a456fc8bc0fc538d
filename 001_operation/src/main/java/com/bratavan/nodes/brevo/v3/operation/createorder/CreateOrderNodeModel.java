/*
 * Runs the node. It takes the server address and client setup from the incoming configuration
 * spec, POSTs the stored JSON body to the /orders/status path, and turns the response into a table
 * with the selected response mapper. configure builds the output spec from that same mapper, so
 * the spec shown before execution matches the table produced. Both execute and configure read the
 * settings instance that loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.brevo.v3.operation.createorder;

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

class CreateOrderNodeModel extends NodeModel
{
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateOrderNodeModel.class);

	private final CreateOrderNodeSettings nodeSettings = new CreateOrderNodeSettings();

	protected CreateOrderNodeModel(PortType[] inPorts, PortType[] outPorts)
	{
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception
	{
		final ConfigPortObjectSpec configPortObjectSpec;
		// The factory declares one input port, so the spec normally comes from inObjects[0];
		// DEFAULT covers a model built with no input ports.
		if (this.getNrInPorts() == 0)
		{
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else
		{
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		
		String path = "/orders/status";
		
		// HttpUrl.parse returns null for a string that is not a valid http or https URL, and
		// newBuilder then throws NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		final HttpUrl url = urlBuilder.build();
		
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The body is sent as application/json exactly as typed in the dialog, without being
		// parsed first.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the spec are added before the logging interceptor. The logging
		// interceptor is a network interceptor that logs full bodies at debug level, with the
		// api-key header redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("POST", requestBody);
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// Any status outside 200–299 becomes an IOException that carries the code and, when
		// present, the response body, so execution fails instead of producing a table.
		if (!response.isSuccessful())
		{
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty())
			{
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec,
			response, getResponseType());

		// The output order matches the factory: the response table first, then the input
		// configuration object unchanged.
		if (this.getNrInPorts() == 0)
		{
			return new PortObject[] { responseTable };
		}
		else
		{
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException
	{
		try
		{
			nodeSettings.validateSettings();
		}
		catch (InvalidSettingsException e)
		{
			// The specific validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0)
		{
			return new PortObjectSpec[] { responseSpec };
		}
		else
		{
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
		throws IOException, CanceledExecutionException
	{

	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
		throws IOException, CanceledExecutionException
	{

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO nodeSettings)
	{
		this.nodeSettings.saveSettingsTo(nodeSettings);
	}

	/**
	 * Accepts any settings; the result-format check happens in configure.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO nodeSettings) throws InvalidSettingsException
	{
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO nodeSettings)
		throws InvalidSettingsException
	{
		this.nodeSettings.loadSettingsFrom(nodeSettings);
	}

	@Override
	protected void reset()
	{

	}
	
	private String getResponseType() {
        return "";
    }
}
