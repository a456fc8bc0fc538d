/*
 * Node model that adds an API key interceptor entry to a configuration port object. It takes an
 * optional configuration input and has one configuration output. configure and execute both build
 * the output through createSpec, so the spec seen downstream before execution matches the object
 * produced. The key lives in an APIKeyNodeSettings instance that is filled from and saved to the
 * node settings.
 */
package com.bratavan.nodes.ocrspace.v1.auth.apikey;

import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObject;
import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class APIKeyNodeModel extends NodeModel {

  private final APIKeyNodeSettings nodeSettings = new APIKeyNodeSettings();

  protected APIKeyNodeModel() {
    // Input port 0 is optional, so it may be unconnected; the code below allows for a null spec or
    // object in that slot.
    super(new PortType[] {ConfigPortObject.TYPE_OPTIONAL}, new PortType[] {ConfigPortObject.TYPE});
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    // With no input connected, inObjects[0] is null; Optional maps that to a null spec instead of
    // calling getSpec on null.
    return new PortObject[] {new ConfigPortObject(
        createSpec((ConfigPortObjectSpec) Optional.ofNullable(inObjects[0]).map(PortObject::getSpec).orElse(null)))};
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    return new PortObjectSpec[] {createSpec((ConfigPortObjectSpec) inSpecs[0])};
  }

  @SuppressWarnings("null")
  private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) {
    // The possibly null input spec is passed to getOrDefault, and the new entry is appended to
    // whatever that returns, so earlier entries come before this one.
    ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);

    APIKeyInterceptorFactory.ApiKeyAuthData data = new APIKeyInterceptorFactory.ApiKeyAuthData();
    // The key is read from the settings when the spec is built, so a changed key shows up at the
    // next configure or execute.
    data.apiKey = nodeSettings.apiKey();

    // The entry is tagged with the same identifier that APIKeyInterceptorFactory registers under.
    return spec.append(new ConfigPortObjectSpec.InterceptorConfig(APIKeyInterceptorFactory.IDENTIFIER, data));
  }

  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
          throws IOException, CanceledExecutionException {
    // nothing to load
  }

  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
          throws IOException, CanceledExecutionException {
    // nothing to save
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    // no validation required
  }

  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    nodeSettings.loadSettingsFrom(settings);
  }

  @Override
  protected void reset() {
    // nothing to reset
  }

}
