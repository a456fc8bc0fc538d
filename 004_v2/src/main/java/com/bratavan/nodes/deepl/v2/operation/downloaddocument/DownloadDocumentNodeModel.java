/*
 * Downloads a translated document's result over HTTP and turns the response into a KNIME table.
 * The execute method reads the server URL from the incoming config port spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. It then POSTs to
 * /v2/document/{id}/result with the document key as a form field and hands a successful response
 * to the ResponseMapper chosen in the settings. The configure method validates the same settings
 * and asks that mapper for the output spec. Whenever an input port exists, both methods pass the
 * input through as a second output.
 */
package com.bratavan.nodes.deepl.v2.operation.downloaddocument;

import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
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

class DownloadDocumentNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(DownloadDocumentNodeModel.class);
	
	

	private final DownloadDocumentNodeSettings nodeSettings = new DownloadDocumentNodeSettings();
	

	protected DownloadDocumentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
				
		ConfigPortObjectSpec configPortObjectSpec;
		
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/v2/document/{document_id}/result";
		// The ID is encoded before it replaces the placeholder; for example, the ID "abc" yields
		// serverUrl + "/v2/document/abc/result".
		path = path.replace("{document_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.documentId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
			
		
		// build and execute request
		
		OkHttpClient.Builder clientBuilder = null;
		HttpUrl url = null;
		Request request = null;
		Request.Builder requestBuilder = null;
		Response response = null;
		okhttp3.Call call = null;
		
		url = urlBuilder.build();

		// request body

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		FormBody.Builder bodyBuilder;

		bodyBuilder = new FormBody.Builder();
		
		// The key travels in a URL-encoded form body of the POST rather than in the URL; this
		// built body replaces the empty one created above.
		bodyBuilder.add("document_key", String.valueOf(nodeSettings.documentKey()));
		requestBody = bodyBuilder.build();
		
		

		clientBuilder = new OkHttpClient().newBuilder();
	
		
		// The config spec adds its own interceptors to the builder before the logging interceptor
		// is added and the client is built.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((logMessage) -> LOGGER.debug(logMessage));
		// BASIC level writes only the request line and response status to the debug log, so
		// the document_key form field and the downloaded bytes are not logged.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
		// Because it is a network interceptor, it logs the request as it actually goes on the
		// wire, after the interceptors added above.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();



		
		requestBuilder = new Request.Builder();
		
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
			
		// The accept header uses the same fixed media type that is later passed to the mapper, so
		// request and table conversion agree.
		requestBuilder.header("accept", getResponseType());
		
		
		request = requestBuilder.build();
		
		
		
		
		call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		
		// This call blocks until the server answers; transport failures surface as IOException
		// from here.
		response = call.execute();
		
				
		// Only 2xx codes count as success. For example, a 404 with body "not found" raises
		// IOException("Encountered HTTP status 404: not found"), and an empty body leaves just the
		// status text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}		
		
		
		// The mapper reads the response and builds the output table; this is the only place the
		// response body is consumed on success.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());		
		
		// The output port count mirrors the input, so a node with the config port also forwards
		// that port object unchanged as its second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific message about which field is missing is replaced by one generic prompt
			// to configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and media type that execute uses, so the configured
		// spec matches the executed table.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);

		
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// The model's validateSettings hook does no checking, so loading simply copies whatever
		// the settings object contains.
		nodeSettings.loadSettingsFrom(settings);

		
	}

	@Override
	protected void reset() {
		
	}
	
	/**
	 * A single fixed media type is used both for the accept header and for the mapper in both
	 * execute and configure.
	 */
	private String getResponseType() {
		return "application/octet-stream";
	}

}
