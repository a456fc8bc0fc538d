/*
 * Node model with no inputs that emits one configuration port whose spec carries an interceptor
 * entry for the bearer token. configure and execute build that spec the same way from the current
 * settings, so the announced spec matches the produced port object. The only persisted state is
 * the token, held in AuthTokenNodeSettings.
 */
package com.bratavan.nodes.sentry.v0.auth.authtoken;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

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

/**
 * This is the model implementation of AuthToken.
 * 
 */
class AuthTokenNodeModel extends NodeModel {

  private final AuthTokenNodeSettings nodeSettings = new AuthTokenNodeSettings();

  /** Constructor for the node model. */
  protected AuthTokenNodeModel() {
    // The empty input array means the node has no input ports; its single output is a
    // ConfigPortObject.
    super(new PortType[]{}, new PortType[]{ConfigPortObject.TYPE});
  }

  /** {@inheritDoc} */
  @Override
  protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec) throws Exception {
    return new PortObject[]{new ConfigPortObject(createSpec(null))};
  }

  /** {@inheritDoc} */
  @Override
  protected void reset() {
    // no internal state
  }

  /** {@inheritDoc} */
  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    return new PortObjectSpec[] { createSpec(null)};
  }

  private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) {
    // A null input gives the default spec from getOrDefault; with no input port there is never an
    // incoming spec to extend.
    ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);

    final AuthTokenInterceptorFactory.HttpAuthData data = new AuthTokenInterceptorFactory.HttpAuthData();
    // Only the bearer is filled; username and password in HttpAuthData stay null.
    data.bearer = this.nodeSettings.bearer();

    // The identifier links this entry to AuthTokenInterceptorFactory, and the HttpAuthData just
    // built travels with it.
    return spec.append(new ConfigPortObjectSpec.InterceptorConfig(AuthTokenInterceptorFactory.IDENTIFIER, data));
  }

  /** {@inheritDoc} */
  @Override
  protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // no internal state
  }

  /** {@inheritDoc} */
  @Override
  protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException {
    // no internal state
  }

  /** {@inheritDoc} */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    this.nodeSettings.saveSettingsTo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
  }

  /** {@inheritDoc} */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    // validateSettings checks nothing, so any stored token is accepted here, including a missing
    // one read back as null.
    this.nodeSettings.loadSettingsFrom(settings);
  }
}
