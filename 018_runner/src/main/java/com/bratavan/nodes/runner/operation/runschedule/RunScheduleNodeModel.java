/*
 * Runs a schedule on a remote server with one HTTP PUT request and turns the reply into a KNIME
 * table. The server URL and any extra client interceptors come from the config port object on the
 * optional first input, or from ConfigPortObjectSpec.DEFAULT when the node has no inputs.
 * configure and execute build the same output layout: the response table first, then the incoming
 * config object passed on when an input exists.
 */
package com.bratavan.nodes.runner.operation.runschedule;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Contains the operation logic of the Run Schedule node.
 */
class RunScheduleNodeModel extends WebUINodeModel<RunScheduleNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(RunScheduleNodeModel.class);

	protected RunScheduleNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, RunScheduleNodeSettings.class);
	}

	protected RunScheduleNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, RunScheduleNodeSettings.class);
	}

	 /**
	  * Builds the URL, sends the request, fails with an IOException on a non-2xx status and
	  * otherwise maps the response with the selected mapper.
	  */
	 @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, RunScheduleNodeSettings modelSettings) throws Exception {
   // configure base URL
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port there is no config object to read, so the built-in default spec supplies
    // the URL.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/schedule/{id}/run";
    // The id is encoded as a path component before it is put into the path, so for server URL U
    // the request goes to U/schedule/<encoded id>/run.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    HttpUrl url = urlBuilder.build();

    // OkHttp refuses a PUT without a body, so an empty body with no media type is sent.
    RequestBody requestBody = RequestBody.create(new byte[0], null);

    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Logs full request and response bodies at debug level, while redactHeader keeps the
    // Authorization value out of the log.
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage
      -> LOGGER.debug(logMessage));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    requestBuilder.method("PUT", requestBody);
    requestBuilder.header("accept", modelSettings.getResponseType());
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    Response response = call.execute();
    // The error text is the status code plus the body when the body is non-empty, for example
    // "Encountered HTTP status 404: not found".
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString;
      }
      throw new IOException(message);
    }
    // The same response type that went into the accept header tells the mapper how to read the
    // body.
    BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
    // no in ports
    if (this.getNrInPorts() == 0) {
      return new PortObject[]{responseTable};
    }
    // one in port
    return new PortObject[]{responseTable, inObjects[0]};
  }

	/**
	 * Validates the settings before building the spec, so a missing id or result format stops the
	 * node from being configured.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, RunScheduleNodeSettings modelSettings) throws InvalidSettingsException {
    modelSettings.validateSettings();
    DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    // no in ports
    if (this.getNrInPorts() == 0) {
      return new PortObjectSpec[]{responseSpec};
    }
    // one in port
    return new PortObjectSpec[]{responseSpec, inSpecs[0]};
	}
}
