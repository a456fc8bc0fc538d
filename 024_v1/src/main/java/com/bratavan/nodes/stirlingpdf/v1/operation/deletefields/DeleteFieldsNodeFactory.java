package com.bratavan.nodes.stirlingpdf.v1.operation.deletefields;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "DeleteFields" Node.
 *
 * Removes the specified fields from the PDF and returns the updated file
 *
 */
@SuppressWarnings("restriction")
public final class DeleteFieldsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The keywords hold the operation id and the
     * HTTP method with path, so the node can be found by searching for the endpoint. The ports
     * are, in order, the configuration input, the result table and the configuration output.
     */
    private static final DefaultNode NODE = //

            // Don't change the name unless absolutely necessary
            // Changing the name WILL HIDE ALL EXISTING NODES from the repository!
            DefaultNode.create().name("Delete Fields")

                    // path to the icon - or use any other method to supply the icon
                    .icon("../../node.png").shortDescription("Delete form fields")
                    .fullDescription("Removes the specified fields from the PDF and returns the updated file\n")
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
                            .parametersClass(DeleteFieldsNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //

                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords(//
                            "deleteFields",
                            "POST /api/v1/form/delete-fields");

    /**
     * The constructor of the node factory is invoked during registration. The
     * node factory is not to be used in any other context and should not be
     * invoked by clients.
     */
    public DeleteFieldsNodeFactory() {
        // Registration hands the shared description to the default factory; nothing is built per
        // instance.
        super(NODE);
    }

}
