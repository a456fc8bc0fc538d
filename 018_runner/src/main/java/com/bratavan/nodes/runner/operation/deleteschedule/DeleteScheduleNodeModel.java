/*
 * Sends an HTTP DELETE for one schedule to "/schedule/{id}". The base URL comes from the config
 * port spec when the node has an input port, and from ConfigPortObjectSpec.DEFAULT when it has
 * none. configure checks the settings and returns the spec of the selected response mapper.
 * execute sends the request through an OkHttp client carrying the spec's interceptors and a debug
 * logger, throws on failure, and has the mapper build the output table. With an input port, the
 * incoming object also leaves unchanged as the second output, in the same order configure
 * declares.
 */
package com.bratavan.nodes.runner.operation.deleteschedule;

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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class DeleteScheduleNodeModel extends WebUINodeModel<DeleteScheduleNodeSettings> {
  
  private static final NodeLogger LOGGER = NodeLogger
      .getLogger(DeleteScheduleNodeModel.class);

  protected DeleteScheduleNodeModel(WebUINodeConfiguration configuration) {
    super(configuration, DeleteScheduleNodeSettings.class);
  }

  protected DeleteScheduleNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts, DeleteScheduleNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(PortObject[] objects, ExecutionContext exec,
      DeleteScheduleNodeSettings modelSettings) throws Exception {
    ConfigPortObjectSpec spec;
    // A node built without input ports gets an empty objects array, so it falls back to the
    // default spec and never reads objects[0].
    if (getNrInPorts() == 0) {
      spec = ConfigPortObjectSpec.DEFAULT;
    } else {
      spec = (ConfigPortObjectSpec) objects[0].getSpec();
    }
    String baseUrl = spec.getUrl();

    // create path and map variables
    String path = "/schedule/{id}";
    
    // The id goes into the path only after Utils.encodeUrlPathComponent. A null id would become
    // "null" through String.valueOf, but configure's validateSettings stops null and empty ids
    // before execution.
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

    // For an unparseable string HttpUrl.parse returns null, so a bad base URL shows up as a
    // NullPointerException on newBuilder.
    HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + path)
        .newBuilder();

    HttpUrl url = httpBuilder.build();

    RequestBody reqBody = null;

    // create HTTP call
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    spec.addInterceptors(clientBuilder);

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> LOGGER.debug(message));
    // At BODY level the interceptor logs full request and response lines, headers and bodies at
    // debug level, and it masks the Authorization header. Because it is a network interceptor, it
    // sees the request after the spec's own interceptors have changed it.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    loggingInterceptor.redactHeader("Authorization");

    clientBuilder.addNetworkInterceptor(loggingInterceptor);

    OkHttpClient client = clientBuilder.build();

    // create request
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    
    // send request
    exec.setProgress("Sending request");
    requestBuilder.method("DELETE", reqBody);

    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    
    // receive response
    exec.setProgress("Receiving response");
    Response response = call.execute();

    // OkHttp counts only 200 to 299 as successful. For example, a 500 with body "boom" throws
    // IOException("Encountered HTTP status 500: boom"), and an empty body leaves only the status
    // part.
    if (!response.isSuccessful()) {
      String errorMessage = "Encountered HTTP status " + response.code();
      
      var body = response.body().string();
      if (body != null && !body.isEmpty()) {
        errorMessage += ": " + body;
      }
      
      throw new IOException(errorMessage);
    }
    
    var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
    
    // These outputs must line up with the specs from configure: the table, then the input object
    // when a port exists.
    if (getNrInPorts() == 0) {
      return new PortObject[] {responseTable};
    } else {
      return new PortObject[] {responseTable, objects[0]};
    }
  }

  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] nodeSpec,
      DeleteScheduleNodeSettings modelSettings) throws InvalidSettingsException {
    modelSettings.validateSettings();
    var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { spec };
    } else {
      return new PortObjectSpec[] { spec, nodeSpec[0] };
    }
  }
}
