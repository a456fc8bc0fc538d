package com.bratavan.nodes.stirlingpdf.v1.operation.deletepages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "DeletePages" Node.
 *
 * This endpoint removes specified pages from a given PDF file. Users can provide a comma-separated
 * list of page numbers or ranges to delete. Input:PDF Output:PDF Type:SISO
 *
 */
@SuppressWarnings("restriction")
public final class DeletePagesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The keywords hold the operation id and the
     * HTTP method with path. The endpoint is remove-pages although the node is named Delete Pages,
     * so the keywords keep that path searchable.
     */
    private static final DefaultNode NODE = //

            // Don't change the name unless absolutely necessary
            // Changing the name WILL HIDE ALL EXISTING NODES from the repository!
            DefaultNode.create().name("Delete Pages")

                    // path to the icon - or use any other method to supply the icon
                    .icon("../../node.png").shortDescription("Remove pages from a PDF file")
                    .fullDescription(
                            "This endpoint removes specified pages from a given PDF file. Users can provide a comma-separated list of page numbers or ranges to delete. Input:PDF Output:PDF Type:SISO\n")
                    .sinceVersion(5, 7, 0) //
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input",
                                    "Configuration data.",
                                    ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE)) //

                    // configure node model
                    .model(model -> model //
                            .parametersClass(DeletePagesNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //

                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords(//
                            "deletePages",
                            "POST /api/v1/general/remove-pages");

    /**
     * The constructor of the node factory is invoked during registration. The node factory is not to
     * be used in any other context and should not be invoked by clients.
     */
    public DeletePagesNodeFactory() {
        // Only called during registration; it passes the shared description rather than building a
        // new one.
        super(NODE);
    }

}
