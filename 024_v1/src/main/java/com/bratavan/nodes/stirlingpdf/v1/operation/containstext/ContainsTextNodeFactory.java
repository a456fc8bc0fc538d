/*
 * Declares the "Contains Text" node by building one static DefaultNode description. It sets the
 * ports, the ContainsTextNodeParameters dialog, and routes configure and execute to the shared
 * static methods of HttpRequestNodeModel. The constructor only passes this description to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containstext;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of "Contains Text" node.
 */
@SuppressWarnings("restriction")
public final class ContainsTextNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance. The keywords pair the short
     * operation name with the HTTP method and path, and the configuration output is described as a
     * passthrough of the input.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Contains Text")
        .icon("../../node.png")
        .shortDescription("Checks if a PDF contains set text, returns true if does")
        .fullDescription("Input:PDF Output:Boolean Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for "
                    + "sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(ContainsTextNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"containsText", "POST /api/v1/filter/filter-contains-text"});

    public ContainsTextNodeFactory() {
        super(NODE);
    }
}
