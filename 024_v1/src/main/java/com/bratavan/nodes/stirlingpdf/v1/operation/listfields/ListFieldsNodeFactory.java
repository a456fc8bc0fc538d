/*
 * Describes the node that sends a PDF form to the form-fields endpoint and returns the server's
 * description of its fields. Everything is built once as a static DefaultNode and passed to
 * DefaultNodeFactory. Dialog fields and the request come from ListFieldsNodeParameters. Configure
 * and execute are delegated to the shared HttpRequestNodeModel methods, so the factory itself
 * holds no state.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.listfields;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListFieldsNodeFactory extends DefaultNodeFactory {

    /**
     * Shared by every factory instance. The second keyword mirrors the method and path that
     * ListFieldsNodeParameters uses.
     */
    private static final DefaultNode NODE = DefaultNode.create()// @formatter:off
            .name("List Fields")
            .icon("../../node.png")
            .shortDescription("Inspect PDF form fields")
            .fullDescription("""
                    Returns metadata describing each field in the provided PDF form
                    """)
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(ListFieldsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("listFields", "POST /api/v1/form/fields");// @formatter:on

    public ListFieldsNodeFactory() {
        super(NODE);
    }
}
