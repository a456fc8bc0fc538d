/*
 * Performs one HTTP PUT to the case annotation endpoint and turns the response into a KNIME table.
 * The configuration input, or a default when the node has no input port, provides the server URL
 * and adds its interceptors to the client. The id and JSON body come from the shared settings
 * object, and the response type sets the accept header. The response is mapped by the selected
 * ResponseMapper, and configure declares the same output layout as execute, with the config passed
 * through as a second output when an input exists.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of CaseAnnotationsUpdate.
 * 
 */
class CaseAnnotationsUpdateNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseAnnotationsUpdateNodeModel.class);
	
	/**
	 * Filled by loadValidatedSettingsFrom; both configure and execute read from it.
	 */
	private final CaseAnnotationsUpdateNodeSettings nodeSettings = new CaseAnnotationsUpdateNodeSettings();
	
	/**
	 * Constructor for the node model.
	 */
	protected CaseAnnotationsUpdateNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		
		// With zero input ports there is no config object, so the default config gives the server
		// URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
	
		var serverUrl = configPortObjectSpec.getUrl();
		var path = "/case_annotations/{id}/";
		// The id is URL-encoded into the path; for example, id 42 gives "/case_annotations/42/",
		// which is appended to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		var url = HttpUrl.parse(serverUrl + path);
		var urlBuilder = url.newBuilder();
	
		url = urlBuilder.build();
	
		// create RequestBody for empty body request
		RequestBody requestBody;
		requestBody = RequestBody.create(new byte[0], null);
	
		// create RequestBody for request
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
	
		// create the client
		var builder = new okhttp3.OkHttpClient().newBuilder();
		
		// The config adds its interceptors first, and the logging interceptor is added after them.
		configPortObjectSpec.addInterceptors(builder);
	
		var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level sends full request and response bodies to the debug log; the Authorization
		// header value is masked there.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		builder.addNetworkInterceptor(loggingInterceptor);
		
		var client = builder.build();
	
		// create the request builder
		var reqBuilder = new Request.Builder();
		reqBuilder.url(url);
	
		exec.setProgress("Sending request");
	
		// set the method
		reqBuilder.method("PUT", requestBody);
	
		// set the accept type
		reqBuilder.header("accept", getResponseType());
	
		// build the request
		var request = reqBuilder.build();
	
		// get the call
		var call = client.newCall(request);
	
		exec.setProgress("Receiving response");
	
		// execute the call
		var response = call.execute();
	
		// check the response code
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
	
			var body = response.body().string();
	
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
	
			throw new IOException(message);
		}
	
		// The mapper gets the same response type as the accept header, so it builds a table in the
		// format that was requested.
		var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
	
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input config object is passed on unchanged as the second output, so later nodes
			// can reuse it.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}
	
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is reported to the user with one generic prompt to configure
			// the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
	
		// The output spec comes from the same mapper that execute uses, so the declared table
		// matches the produced one.
		var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
	
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to load
	}
	
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to save
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}
	
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}
	
	@Override
	protected void reset() {
		// empty reset
	}
	
	private String getResponseType() {
		return nodeSettings.responseType();
	}
}
