/*
 * Tells the framework how to build the node: createNodeModel fixes the port layout,
 * createNodeDialogPane supplies the options dialog, and the remaining overrides declare no views
 * and no configurable ports. The model gets one config-port input and produces a data table plus a
 * config-port output, which passes the incoming configuration on downstream.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsdebuginformationfiles;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAProjectsDebugInformationFiles" operation node.
 *
 */
public class ListAProjectsDebugInformationFilesNodeFactory
  extends ConfigurableNodeFactory<ListAProjectsDebugInformationFilesNodeModel> {

  @Override
  public ListAProjectsDebugInformationFilesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // These arrays must match what the model returns from configure and execute: output 0 is the
    // response table and output 1 carries the input config forward.
    final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new ListAProjectsDebugInformationFilesNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<ListAProjectsDebugInformationFilesNodeModel> createNodeView(final int viewIndex,
      final ListAProjectsDebugInformationFilesNodeModel nodeModel) {
    // Not reached through the framework, because getNrNodeViews reports zero views.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new ListAProjectsDebugInformationFilesNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty means the port layout is fixed, so creationConfig brings no port changes and the
    // arrays in createNodeModel are always the ones used.
    return Optional.empty();
  }
}
