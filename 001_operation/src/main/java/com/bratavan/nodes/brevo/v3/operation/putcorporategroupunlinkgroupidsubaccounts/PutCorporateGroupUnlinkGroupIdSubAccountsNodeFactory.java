/*
 * Creates the node model, its dialog and its fixed port layout for the corporate group unlink
 * operation. The model gets one configuration input port and two outputs: the response table, then
 * the same configuration type so the connection settings can pass on to the next node. There are
 * no views and no user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporategroupunlinkgroupidsubaccounts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the PUT /corporate/group/unlink/{groupId}/subAccounts operation.
 */
public class PutCorporateGroupUnlinkGroupIdSubAccountsNodeFactory
extends ConfigurableNodeFactory<PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel> {

  @Override
  public PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // Port order matters: the model reads the configuration from input index 0, writes the
    // response table at output 0 and passes the configuration through at output 1.
    PortType[] inPorts = new PortType[] {
        ConfigPortObject.TYPE,
    };
    PortType[] outPorts = new PortType[] {
        BufferedDataTable.TYPE,
        ConfigPortObject.TYPE,
    };
    return new PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel> createNodeView(int viewIndex, PutCorporateGroupUnlinkGroupIdSubAccountsNodeModel nodeModel) {
    // With a view count of zero there is no valid view index to ask for.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new PutCorporateGroupUnlinkGroupIdSubAccountsNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
