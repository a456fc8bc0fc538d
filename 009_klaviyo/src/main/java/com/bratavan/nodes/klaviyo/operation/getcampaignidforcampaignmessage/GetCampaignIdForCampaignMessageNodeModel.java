/*
 * Sends one HTTP GET that fetches the campaign linked to a single campaign message, then turns the
 * reply into a KNIME table. configure validates the settings and announces the output spec from
 * the selected response mapper. execute takes the base URL and interceptors from the optional
 * config input port, builds and sends the request, and passes the response to that same mapper.
 * When an input port exists, its object is passed through unchanged as a second output, so further
 * calls can reuse the same connection settings.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidforcampaignmessage;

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
class GetCampaignIdForCampaignMessageNodeModel
        extends WebUINodeModel<GetCampaignIdForCampaignMessageNodeSettings> {
  
  /**
   * Receives the HTTP trace from the logging interceptor at debug level.
   */
  private static final NodeLogger LOGGER =
      NodeLogger.getLogger(GetCampaignIdForCampaignMessageNodeModel.class);

  /**
   * Used when the ports come from the node configuration; the settings class is passed so the
   * framework can load and save it.
   */
  protected GetCampaignIdForCampaignMessageNodeModel(
          final WebUINodeConfiguration configuration) {
      super(configuration, GetCampaignIdForCampaignMessageNodeSettings.class);
  }

  /**
   * Used with explicit port types; getNrInPorts later decides whether a config input is present.
   */
  protected GetCampaignIdForCampaignMessageNodeModel(
          PortType[] inPorts, final PortType[] outPorts) {
      super(inPorts, outPorts, GetCampaignIdForCampaignMessageNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
          GetCampaignIdForCampaignMessageNodeSettings modelSettings) throws Exception {
      ConfigPortObjectSpec configPortObjectSpec;
      // With no input port, the default config spec supplies the URL and interceptors; otherwise
      // the spec of the connected config object does.
      if (getNrInPorts()==0) {
          configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
      } else {
          configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
      }
      String serverUrl = configPortObjectSpec.getUrl();
      // Example: id abc becomes /api/campaign-messages/abc/relationships/campaign after the id
      // passes through Utils.encodeUrlPathComponent.
      String path = "/api/campaign-messages/{id}/relationships/campaign"
          .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
      HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
      HttpUrl url = urlBuilder.build();
      // A GET carries no body, and OkHttp's method() rejects a non-null body for GET.
      RequestBody requestBody = null;
      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      configPortObjectSpec.addInterceptors(clientBuilder);
      // BODY level logs headers and bodies. As a network interceptor it sees the request as sent,
      // after any application interceptors have changed it.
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
      // The same media type is given to the mapper below, so parsing matches what the server was
      // asked to return.
      requestBuilder.header("accept", modelSettings.getResponseType());
      requestBuilder.header("revision", String.valueOf(modelSettings.revision));
      Request request = requestBuilder.build();
      Call call = client.newCall(request);
      exec.setProgress("Receiving response");
      Response response = call.execute();
      // Any status outside 200–299 fails the node, e.g. "Encountered HTTP status 404: <body>"; an
      // empty body leaves only the status.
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
      // The output shape must match configure: either the table alone, or the table plus the
      // untouched config object.
      if (getNrInPorts()==0) {
          return new PortObject[] {responseTable};
      } else {
          return new PortObject[] {responseTable, inObjects[0]};
      }
  }
  
  @Override
  protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
          GetCampaignIdForCampaignMessageNodeSettings modelSettings)
      throws InvalidSettingsException {
      // Fails before execution when Id, Revision or Result Format is null or empty.
      modelSettings.validateSettings();
      // getResponseMapper throws NoSuchElementException if resultFormat names no mapper in
      // MAPPERS.
      DataTableSpec responseSpec = modelSettings.getResponseMapper()
          .getSpec(modelSettings.getResponseType());
      if (getNrInPorts()==0) {
          return new PortObjectSpec[] {responseSpec};
      } else {
          return new PortObjectSpec[] {responseSpec, inSpecs[0]};
      }
  }
  
}
