/*
 * Makes the node model, its dialog and its fixed ports. The node takes one config port in and
 * gives two ports out, a data table followed by a config port. It declares no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.importdatabase;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The node factory for the StirlingPDF node.
 */
public class ImportDatabaseNodeFactory
    extends ConfigurableNodeFactory<ImportDatabaseNodeModel>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ImportDatabaseNodeModel createNodeModel(final NodeCreationConfiguration creationConfig)
    {
        // The single input carries the connection config that `execute` reads the server URL from.
        var inPorts = new PortType[]{ConfigPortObject.TYPE};
        // This order must match the arrays that the model's `execute` and `configure` return: the
        // response table first, then the passed-on config.
        var outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ImportDatabaseNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        return 0;
    }

    @Override
    public NodeView<ImportDatabaseNodeModel> createNodeView(final int viewIndex, final ImportDatabaseNodeModel nodeModel)
    {
        // With `getNrNodeViews` returning 0 there is no valid view index, so this exists only to
        // satisfy the abstract method.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig)
    {
        return new ImportDatabaseNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty builder keeps the port layout fixed to the arrays built in `createNodeModel`.
        return Optional.empty();
    }
}
