/*
 * Sends one HTTP GET that lists the campaigns linked to a tag, then maps the reply into a KNIME
 * table. configure validates the settings and derives the output spec from the chosen response
 * mapper. execute resolves the base URL and interceptors from the optional config input, sends the
 * request and feeds the response to that same mapper. A connected config object is forwarded as a
 * second output, so later calls can share it.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidsfortag;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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

@SuppressWarnings("restriction")
class GetCampaignIdsForTagNodeModel
        extends WebUINodeModel<GetCampaignIdsForTagNodeSettings> {
  
  /**
   * Sink for the debug-level HTTP trace written by the logging interceptor.
   */
  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(GetCampaignIdsForTagNodeModel.class);

  /**
   * Ports are taken from the node configuration; the settings class lets the framework persist the
   * settings.
   */
  protected GetCampaignIdsForTagNodeModel(
          final WebUINodeConfiguration configuration) {
      super(configuration, GetCampaignIdsForTagNodeSettings.class);
  }

  /**
   * Explicit port types; the number of input ports decides whether a config input is read.
   */
  protected GetCampaignIdsForTagNodeModel(
          PortType[] inPorts, final PortType[] outPorts) {
      super(inPorts, outPorts, GetCampaignIdsForTagNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
          GetCampaignIdsForTagNodeSettings modelSettings) throws Exception {
      ConfigPortObjectSpec configPortObjectSpec;
      // No input port means the default config spec supplies the URL and interceptors; otherwise
      // the connected object's spec does.
      if (getNrInPorts()==0) {
          configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
      } else {
          configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
      }
      String serverUrl = configPortObjectSpec.getUrl();
      // Example: tag id t1 yields /api/tags/t1/relationships/campaigns once encoded by
      // Utils.encodeUrlPathComponent.
      String path = "/api/tags/{id}/relationships/campaigns"
          .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
      HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
      HttpUrl url = urlBuilder.build();
      // Must stay null, because OkHttp's method() rejects a body for GET.
      RequestBody requestBody = null;
      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      configPortObjectSpec.addInterceptors(clientBuilder);
      // BODY level records headers and bodies. As a network interceptor it logs the request as
      // sent, after application interceptors have run.
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
          message -> LOGGER.debug(message));
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      // keep credentials out of the debug log
      loggingInterceptor.redactHeader("Authorization");
      clientBuilder.addNetworkInterceptor(loggingInterceptor);
      OkHttpClient client = clientBuilder.build();
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);
      exec.setProgress("Sending request");
      requestBuilder.method("GET", requestBody);
      // The mapper gets this same media type, so parsing follows the format that was requested.
      requestBuilder.header("accept", modelSettings.getResponseType());
      requestBuilder.header("revision", String.valueOf(modelSettings.revision));
      Request request = requestBuilder.build();
      Call call = client.newCall(request);
      exec.setProgress("Receiving response");
      Response response = call.execute();
      // A non-2xx status becomes an IOException carrying the status and, if it is non-empty, the
      // body, e.g. "Encountered HTTP status 404: <body>".
      if (!response.isSuccessful()) {
          String message = "Encountered HTTP status " + response.code();
          String bodyString = response.body().string();
          if (bodyString!=null && !bodyString.isEmpty()) {
              message += ": " + bodyString;
          }
          throw new IOException(message);
      }
      BufferedDataTable responseTable = modelSettings.getResponseMapper()
          .getTable(exec, response, modelSettings.getResponseType());
      // Must mirror configure: a single table, or the table followed by the unchanged config
      // object.
      if (getNrInPorts()==0) {
          return new PortObject[] {responseTable};
      } else {
          return new PortObject[] {responseTable, inObjects[0]};
      }
  }
  
  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
          GetCampaignIdsForTagNodeSettings modelSettings)
      throws InvalidSettingsException {
      // Rejects a null or empty Id, Revision or Result Format before the node can run.
      modelSettings.validateSettings();
      // An identifier that matches no mapper makes getResponseMapper throw NoSuchElementException.
      DataTableSpec responseSpec = modelSettings.getResponseMapper()
          .getSpec(modelSettings.getResponseType());
      if (getNrInPorts()==0) {
          return new PortObjectSpec[] {responseSpec};
      } else {
          return new PortObjectSpec[] {responseSpec, inSpecs[0]};
      }
  }
  
}
