/*
 * Runs the upload: it builds a POST to the release-files endpoint of the configured server, sends
 * the chosen file and any enabled optional fields as a multipart form, and turns the response into
 * a table. configure validates the settings and derives the output specs, and execute reads the
 * base URL and HTTP interceptors from the incoming configuration spec, reports upload progress,
 * fails on a non-success status and passes the configuration object through. Settings arrive
 * through loadValidatedSettingsFrom and are checked only in configure, and the node keeps no
 * internal state between runs.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadaneworganizationreleasefile;

import com.bratavan.nodes.sentry.v0.CountingRequestBody;
import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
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
 * This is the model implementation of UploadANewOrganizationReleaseFile.
 * 
 *
 */
class UploadANewOrganizationReleaseFileNodeModel extends NodeModel {
  
  private static final NodeLogger LOGGER = NodeLogger.getLogger(UploadANewOrganizationReleaseFileNodeModel.class);
  
  private final UploadANewOrganizationReleaseFileNodeSettings nodeSettings = new UploadANewOrganizationReleaseFileNodeSettings();

  /**
   * Constructor for the node model.
   * @param inPorts the input port types
   * @param outPorts the output port types
   */
  protected UploadANewOrganizationReleaseFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
    super(inPorts, outPorts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObject[] execute(final PortObject[] inObjects,
          final ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port a default configuration supplies the server URL and interceptors;
    // otherwise the spec of the incoming configuration object does.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
    String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/files/";
    // Each placeholder is replaced by its value after Utils.encodeUrlPathComponent; String.valueOf
    // would turn null into the text null, but configure has already rejected null or empty values.
    path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf((nodeSettings.organizationIdOrSlug()))));
    path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf((nodeSettings.version()))));
    // HttpUrl.parse returns null when the combined base URL and path cannot be parsed, and
    // newBuilder then fails with a NullPointerException.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    HttpUrl url = urlBuilder.build();
    RequestBody requestBody = RequestBody.create(new byte[0], null);
    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
    // FORM gives the body the multipart/form-data type; the file part carries a file name derived
    // from the stored path, and each optional part is added only when its checkbox was ticked, so
    // unchecked values are never sent.
    bodyBuilder.setType(MultipartBody.FORM);
    bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()), Utils.getRequestBody(nodeSettings.file()));
    if (nodeSettings.nameEnabled()) {
      bodyBuilder.addFormDataPart("name", String.valueOf((nodeSettings.name())));
    }
    if (nodeSettings.distEnabled()) {
      bodyBuilder.addFormDataPart("dist", String.valueOf((nodeSettings.dist())));
    }
    if (nodeSettings.headerEnabled()) {
      bodyBuilder.addFormDataPart("header", String.valueOf((nodeSettings.header())));
    }
    requestBody = bodyBuilder.build();
    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    // Registered as a network interceptor, it writes the header lines of each request and response
    // to the node's debug log.
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    OkHttpClient client = clientBuilder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);
    exec.setProgress("Sending request");
    // The upload reports into a sub-progress worth half of the node's bar: after 512 of 1,024
    // bytes the sub-monitor shows 0.5, which moves the overall bar to 0.25, with both byte counts
    // in SI units as the message.
    ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
    requestBody = new CountingRequestBody(
        requestBody, 
        (bytesWritten, contentLength) -> uploadProgress
            .setProgress(
                (double) bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
    requestBuilder.method("POST", requestBody);
    Request request = requestBuilder.build();
    Call call = client.newCall(request);
    exec.setProgress("Receiving response");
    // Blocks until the server answers; the body is written inside this call, so the progress
    // callback fires from here.
    Response response = call.execute();
    // Any status outside the 2xx range fails the node with an IOException naming the status code
    // and, when the body has text, appending it, e.g. "Encountered HTTP status 404: " followed by
    // that text.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      String bodyString = response.body().string();
      if (bodyString != null && !bodyString.isEmpty()) {
        message += ": " + bodyString; 
      }
      throw new IOException(message);
    }
    // The selected mapper turns the successful response into the output table.
    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObject[]{ responseTable };
    }
    // The incoming configuration object goes out unchanged as the second output so later nodes can
    // reuse the same connection.
    return new PortObject[]{ responseTable, inObjects[0] };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    // Any validation failure is replaced by one generic message, so the specific missing field is
    // not reported at this point.
    try {
      nodeSettings.validateSettings();
    } catch (InvalidSettingsException e) {
      throw new InvalidSettingsException("Missing configuration – please configure the node.");
    }
    // The specs follow execute: the mapper's table spec first, then the input spec passed through.
    DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    if (getNrInPorts() == 0) {
      return new PortObjectSpec[] { responseSpec };
    }
    return new PortObjectSpec[] { responseSpec, inSpecs[0] };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File nodeInternDir,
          final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // no internals
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File nodeInternDir,
          final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    // no internals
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
    // settings are checked in configure
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // Takes the settings without checking them; absent keys fall back to defaults and the check
    // happens in configure.
    nodeSettings.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
    // no internals
  }

  /**
   * The same value goes to the mapper in both configure and execute, so the promised spec matches
   * the table that is produced.
   */
  private String getResponseType() {
    return "";
  }

}
