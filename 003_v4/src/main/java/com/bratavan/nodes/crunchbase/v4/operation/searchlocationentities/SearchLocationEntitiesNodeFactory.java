/*
 * Registers the "Search Location Entities" node with KNIME. It builds the model with one
 * configuration input and two outputs, a data table and the passed-through configuration, supplies
 * the options dialog and declares no views. The port layout is fixed here, since no ports
 * configuration builder is offered.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchlocationentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Search Location Entities" node.
 *
 */
public class SearchLocationEntitiesNodeFactory extends ConfigurableNodeFactory<SearchLocationEntitiesNodeModel> {

  @Override
  public SearchLocationEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    // The model reads the configuration from input 0 and returns the table first and the
    // configuration second, so it relies on the order of these arrays.
    final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new SearchLocationEntitiesNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<SearchLocationEntitiesNodeModel> createNodeView(final int viewIndex,
      final SearchLocationEntitiesNodeModel nodeModel) {
    // not implemented
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new SearchLocationEntitiesNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }

}
