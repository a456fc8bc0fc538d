/*
 * Wraps a ConfigPortObjectSpec so the configuration can travel along a port connection between
 * nodes. All state lives in the spec: saving writes nothing, and loading recovers the
 * configuration by casting the spec it is given.
 */
package com.bratavan.nodes.hackernews.v0.port;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

/**
 * The Hacker News configuration to manage authentication and execution environment.
 *
 */
public final class ConfigPortObject extends AbstractSimplePortObject {

  public static final PortType TYPE =
      PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

  /**
   * The second argument registers the same class as an optional port type.
   */
  public static final PortType TYPE_OPTIONAL =
          PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

  /**
   * Serializer definition.
   */
  public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
  }

  private ConfigPortObjectSpec m_spec;

  /**
   * The framework uses this no-argument constructor when restoring the object; m_spec stays null
   * until load assigns it.
   */
  public ConfigPortObject() {}

  public ConfigPortObject(final ConfigPortObjectSpec spec) {
    m_spec = spec;
  }

  /**
   * The summary is simply the configured server URL.
   */
  public String getSummary() {
    return m_spec.getUrl();
  }

  @Override
  public ConfigPortObjectSpec getSpec() {
    return m_spec;
  }

  @Override
  protected void save(final ModelContentWO model, final ExecutionMonitor exec)
      throws CanceledExecutionException {
    // noop
  }

  @Override
  protected void load(final ModelContentRO model, final PortObjectSpec spec,
      final ExecutionMonitor exec) throws InvalidSettingsException, CanceledExecutionException {
    m_spec = (ConfigPortObjectSpec) spec;
  }

}
