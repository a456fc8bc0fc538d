/*
 * Runs the aggregated SMTP report request and turns the reply into a table. execute takes the
 * server URL and interceptors from the input config spec and adds only the enabled query
 * parameters. It sends a GET with OkHttp, fails on a non-success status, and hands the response to
 * the chosen mapper. configure checks the settings and gives output specs without any network
 * call. Settings reach this model only through loadValidatedSettingsFrom and are written back by
 * saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.getaggregatedsmtpreport;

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

@SuppressWarnings("restriction")
class GetAggregatedSmtpReportNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(GetAggregatedSmtpReportNodeModel.class);

	  /**
	   * Filled by loadValidatedSettingsFrom and read by configure and execute.
	   */
	  private final GetAggregatedSmtpReportNodeSettings nodeSettings = new GetAggregatedSmtpReportNodeSettings();

	protected GetAggregatedSmtpReportNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
	    // The factory always creates one input port, so the spec normally comes from the connected
	    // config object.
	    ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
	        : (ConfigPortObjectSpec) inObjects[0].getSpec();
	
	    String serverUrl = configPortObjectSpec.getUrl();
	    String path = "/smtp/statistics/aggregatedReport";
	    // The path is appended to the server URL string before it is parsed.
	    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
	    // Only enabled parameters reach the URL. For example, with only days enabled and set to 7,
	    // the request goes to serverUrl + "/smtp/statistics/aggregatedReport?days=7".
	    if (nodeSettings.startDateEnabled()) {
	      urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
	    }
	    if (nodeSettings.endDateEnabled()) {
	      urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
	    }
	    if (nodeSettings.daysEnabled()) {
	      urlBuilder.addQueryParameter("days", String.valueOf(nodeSettings.days()));
	    }
	    if (nodeSettings.tagEnabled()) {
	      urlBuilder.addQueryParameter("tag", String.valueOf(nodeSettings.tag()));
	    }
	
	    HttpUrl url = urlBuilder.build();
	
	    RequestBody requestBody = null;
	    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
	    configPortObjectSpec.addInterceptors(clientBuilder);
	    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
	        logMessage -> LOGGER.debug(logMessage));
	    // BODY level logs headers and bodies at debug level, with the api-key header value
	    // redacted.
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	    loggingInterceptor.redactHeader("api-key");
	    // As a network interceptor it logs the request as it goes out, after application
	    // interceptors have changed it.
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
	    OkHttpClient client = clientBuilder.build();
	    Request.Builder requestBuilder = new Request.Builder();
	    requestBuilder.url(url);
	
	    exec.setProgress("Sending request");
	    // OkHttp rejects a request body on GET, so requestBody stays null.
	    requestBuilder.method("GET", requestBody);requestBuilder.header("accept", getResponseType());
	
	    Request request = requestBuilder.build();
	    Call call = client.newCall(request);
	
	    exec.setProgress("Receiving response");
	    Response response = call.execute();
	    // On a non-success status the node fails with an IOException carrying the code and the
	    // response body when the body is non-empty.
	    if (!response.isSuccessful()) {
	      String message = "Encountered HTTP status " + response.code();
	      String bodyString = response.body().string();
	      if (bodyString != null && !bodyString.isEmpty()) {
	        message += ": " + bodyString;
	      }
	      throw new IOException(message);
	    }
	
	    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
	        getResponseType());
	    // The input config object is passed through unchanged on the second output, so downstream
	    // nodes can reuse it.
	    return getNrInPorts() == 0 ? new PortObject[] { responseTable }
	        : new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
	  // Any validation message is replaced by a general prompt to configure the node.
	  try {
	    nodeSettings.validateSettings();
	  } catch (InvalidSettingsException e) {
	    throw new InvalidSettingsException("Missing configuration – please configure the node.");
	  }

	  // The output spec comes from the mapper and response type alone, so it is known before
	  // execution.
	  DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
	  return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
	      : new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
	
	/**
	 * The node keeps no state between runs, so there is nothing to load or save here.
	 */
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

	  /**
	   * Nothing is checked here, so incoming settings are accepted as they are. Validation happens
	   * in configure and when the dialog saves.
	   */
	  @Override
	  protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	  }

	  @Override
	  protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
	      throws InvalidSettingsException {
	    nodeSettings.loadSettingsFrom(settings);
	  }

	@Override
	protected void reset() {
	}

	/**
	 * The same type is sent as the accept header and passed to the mapper for both the table and
	 * the spec.
	 */
	private String getResponseType() {
		  return "application/json";
	}
}
