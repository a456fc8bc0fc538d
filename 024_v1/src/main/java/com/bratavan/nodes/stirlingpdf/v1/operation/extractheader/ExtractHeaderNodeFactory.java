/*
 * Defines the KNIME node named "Extract Header", which posts a file to
 * /api/v1/misc/show-javascript and returns the reply as a table. It follows the same pattern as
 * the other operation factories. A static node definition ties ExtractHeaderNodeParameters to the
 * shared HttpRequestNodeModel configure and execute methods, and the constructor passes that
 * definition to the base factory.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory class for the 'Extract Header' node.
 */
public final class ExtractHeaderNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by every instance. The keywords record the operation
     * id and the exact HTTP method and path this node calls. Ports run in this order:
     * configuration input, result table, configuration output.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Extract Header")
            .icon("../../node.png")
            .shortDescription("Grabs all JS from a PDF and returns a single JS file with all code")
            .fullDescription("desc. Input:PDF Output:JS Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(ExtractHeaderNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("extractHeader", "POST /api/v1/misc/show-javascript")
        ;

    /**
     * Constructs a new ExtractHeaderNodeFactory.
     */
    public ExtractHeaderNodeFactory() {
        // All behaviour lives in NODE. The constructor adds nothing beyond handing it to
        // DefaultNodeFactory.
        super(NODE);
    }

}
